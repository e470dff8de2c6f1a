/*
 * Requests a payment link for an insurance offer and keeps one PaymentAnswer per offer id in a
 * LiveData list. After each status change it reposts the same list so observers redraw.
 * getOrCreateAnswers has to run first, because every other method dereferences answers with !!.
 * getPaymentUrl either reuses the stored answer or starts a background fetch. The fetch ends in
 * status 1 with the response, or in markError with status -1. currentOfferId and company hold the
 * latest selection until clearSelection empties them.
 */
package org.fenromex.data.model.osago

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.core.AppDispatchers
import app.core.ImageUtils as AppUtils
import app.core.ArticleStorage
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch
import org.fenromex.data.items.osago.calculation.PaymentAnswer
import org.fenromex.utils.rest.FinesApiRetrofit
import main.java.org.fenromex.utils.osago.OsagoRetrofit
import org.fenromex.utils.rest.RphApi

// Хранит ответы по всем предложениям, но выбранным одновременно может быть только одно предложение.
class OsagoPaymentViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Default analytics title, replaced only when the answers list is first created.
     */
    var title = "ОСАГО/Подробный расчёт/Предложения/Запрос ссылки на оплату/"
        private set

    var answers: MutableLiveData<ArrayList<PaymentAnswer>>? = null
        private set

    var currentOfferId: String = ""
        private set

    var company: String? = ""
        private set

    /**
     * Creates the list only once. Later calls return the same LiveData and ignore isProlongation,
     * so the title keeps whatever the first call chose.
     */
    fun getOrCreateAnswers(isProlongation: Boolean): MutableLiveData<ArrayList<PaymentAnswer>>? {
        if (answers == null) {
            answers = MutableLiveData<ArrayList<PaymentAnswer>>()
            // Sets the value synchronously, so findAnswer and the add in getPaymentUrl see a list
            // at once.
            answers!!.value = ArrayList<PaymentAnswer>()
            title = if(isProlongation) {
                "ОСАГО/Пролонгация/Предложения/Запрос ссылки на оплату/"
            }
            else {
                "ОСАГО/Подробный расчёт/Предложения/Запрос ссылки на оплату/"
            }
        }
        return answers
    }

    fun getPaymentUrl(offerId: String, brandSmsCode: String?, company: String?) {
        this.currentOfferId = offerId
        this.company = company
        val old = findAnswer(offerId)
        // A missing offer gets a new answer with status 0, added straight into the held list, so
        // findAnswer finds it on the next tap even before any post.
        val paymentAnswer = old
            ?: PaymentAnswer(offerId, null, 0, null).also {
                answers!!.value!!.add(
                    it
                )
            }
        // 2 — запрос уже выполняется, 1 — ответ уже получен (an error answer is asked again)
        if (paymentAnswer.status == 2 || paymentAnswer.status == 1 && AppUtils.isOkStatus(paymentAnswer.paymentResponse?.status)) {
            // Nothing to fetch here. Reposting lets observers show the current in-flight or
            // finished state.
            answers!!.postValue(answers!!.value)
        } else {
            // Statuses 0, -1 and error answers reach here. Status becomes 2 before launch, so a repeated tap
            // sees "in flight".
            resetAnswer(paymentAnswer)
            // The blocking execute() runs on the background dispatcher. The captured paymentAnswer
            // is changed from that thread and published through postValue.
            viewModelScope.launch(AppDispatchers.backgroundDispatcher) {
                try {
                    ArticleStorage.reportCompanyRequest(title, company)

                    // The device id is fetched and saved before the link request, which sends it
                    // along.
                    val deviceId = RphApi.getShortDeviceId(getApplication())
                    FinesApiRetrofit.saveShortDeviceId(getApplication(), deviceId, true)

                    val paymentResponseBody = OsagoRetrofit.fetchPaymentLink(getApplication(), offerId, deviceId, brandSmsCode)

                    val paymentResponseNotFormatted = paymentResponseBody.execute()
                    // With a body, status becomes 1 even when the server status is not ok. The ok
                    // check in getPaymentUrl then lets a later tap ask again. A failed HTTP call
                    // or an empty body takes the same path as a thrown error.
                    if (paymentResponseNotFormatted.isSuccessful && paymentResponseNotFormatted.body() != null) {
                        val paymentResponse = paymentResponseNotFormatted.body()!!
                        if (AppUtils.isOkStatus(paymentResponse.status)) {
                            ArticleStorage.reportCompanySuccess(title, company)
                        } else {
                            ArticleStorage.reportRequestErrorCompany(title, paymentResponse.error_code, paymentResponse.error_text, company)
                        }
                        paymentAnswer.paymentResponse = paymentResponse
                        paymentAnswer.status = 1
                        answers!!.postValue(answers!!.value)
                    }
                    else {
                        markError(false, company, paymentAnswer)
                    }
                } catch (t: Throwable) {
                    markError(false, company, paymentAnswer)
                }
            }
        }
    }

    /**
     * isProlongation only picks the message text, and both calls in getPaymentUrl pass false.
     */
    fun markError(isProlongation:Boolean, company: String?, paymentAnswer: PaymentAnswer) {
        val error = (AppUtils.getNetworkMistakeTitleFor(getApplication(),isProlongation))
        ArticleStorage.reportNetworkError(getApplication<Application>(), title, error, company)
        // Status -1 is neither 2 nor 1, so the next getPaymentUrl for this offer fetches again.
        paymentAnswer.status = -1
        paymentAnswer.error = error
        answers!!.postValue(answers!!.value)
    }

    fun resetAnswer(paymentAnswer: PaymentAnswer?) {
        paymentAnswer!!.status = 2
        paymentAnswer.paymentResponse = null
        answers!!.postValue(answers!!.value)
    }

    /**
     * Only the selection is cleared. Stored answers keep their statuses, so reopening an offer
     * reuses its cached answer.
     */
    fun clearSelection() {
        currentOfferId = ""
        company = ""
    }

    /**
     * Does not post, so observers see status 0 only on the next post. Unknown ids are ignored.
     */
    fun resetStatus(offerId: String) {
        findAnswer(offerId)?.let {
            it.status = 0
            it.paymentResponse = null
        }
    }

    /**
     * Linear search that returns the first match. getPaymentUrl adds an answer only when this
     * returns null, so ids stay unique.
     */
    fun findAnswer(offerId: String?): PaymentAnswer? {
        if (answers!!.value != null) {
            for (paymentAnswer in answers!!.value!!) {
                if (offerId == paymentAnswer.offerId) {
                    return paymentAnswer
                }
            }
        }
        return null
    }
}
