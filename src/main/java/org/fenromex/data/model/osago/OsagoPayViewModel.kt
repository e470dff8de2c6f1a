/*
 * Loads this device's OSAGO payment documents and publishes each step through LiveData backed by
 * the SavedStateHandle, so the last answer is saved with the state and reaches observers.
 * loadPaymentDocs first writes a loading answer, then fetches the device short id on a background
 * dispatcher and enqueues the payment request. The success path, the callbacks and every error all
 * go through saveAnswer. isLoading lets a screen hold the load back and release it later.
 */
package org.fenromex.data.model.osago

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.core.AppDispatchers
import app.core.ImageUtils
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.fenromex.data.items.osago.doc.PaymentDocAnswer
import org.fenromex.data.items.osago.doc.PaymentDocResponse
import main.java.org.fenromex.utils.osago.OsagoRetrofit
import org.fenromex.utils.rest.RphApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The OSAGO orders paid through the app for this device (the server's payment documents), as one
 * PaymentDocAnswer: status 2 while loading, 1 with the response, -1 with an error text. The last
 * answer is kept in the saved state.
 */
class OsagoPayViewModel(application: Application, private val savedState: SavedStateHandle) : AndroidViewModel(application) {

    /**
     * Cached handle to the saved-state LiveData, filled on first use by getPaymentLiveData.
     */
    private var paymentLiveData: MutableLiveData<PaymentDocAnswer>? = null

    fun getPaymentLiveData(): MutableLiveData<PaymentDocAnswer>? {
        if (paymentLiveData == null) {
            // The LiveData from getLiveData follows the key, so every saveAnswer below reaches its
            // observers; on first use with nothing saved its value is null.
            paymentLiveData = savedState.getLiveData(KEY_LAST_ANSWER)
        }
        return paymentLiveData
    }

    /**
     * Returns the same LiveData as getPaymentLiveData under a second name.
     */
    fun getPaymentAnswer(): MutableLiveData<PaymentDocAnswer>? = getPaymentLiveData()

    /**
     * The older policy list holds the load (true) while its server check runs and releases it
     * (false) once the server is up: releasing starts the load, unless one is loaded or running.
     */
    var isLoading = false
        set(value) {
            // Only false does anything more than store the flag; setting true never cancels a load
            // that is already running.
            field = value
            if (!value) {
                loadPaymentDocs(false)
            }
        }

    /**
     * A loaded (1) or loading (2) answer is kept unless [force] is set.
     */
    fun loadPaymentDocs(force: Boolean) {
        // The !! holds because getPaymentLiveData always assigns the non-null LiveData from
        // getLiveData before returning it.
        val current = getPaymentLiveData()!!.value
        // E.g. no answer yet, or status -1 after an error, lets a plain call load again, while
        // status 2 blocks it, so two quick releases start one request.
        if (current != null && (current.status == 1 || current.status == 2) && !force) {
            return
        }
        // Status 2 is saved before any work starts, so a second call made in the meantime returns
        // at the check above.
        saveAnswer(PaymentDocAnswer(PaymentDocAnswer.STEP_GET, "0", null, 2, null))
        viewModelScope.launch {
            try {
                // A failure while reading the short id goes to the catch below and is reported
                // with httpError true.
                val shortId = withContext(AppDispatchers.backgroundDispatcher) {
                    RphApi.getShortIdOrMakeException(getApplication())
                }
                OsagoRetrofit.fetchPayment(getApplication(), shortId).enqueue(object : Callback<PaymentDocResponse> {
                    override fun onResponse(call: Call<PaymentDocResponse>, response: Response<PaymentDocResponse>) {
                        val body = response.body()
                        if (response.isSuccessful && body != null) {
                            saveAnswer(PaymentDocAnswer(PaymentDocAnswer.STEP_GET, "0", body, 1, null))
                        } else {
                            // A non-2xx reply or a missing body uses httpError true, the same flag
                            // as a thrown exception; only a transport failure in onFailure uses
                            // false.
                            postError(true)
                        }
                    }

                    override fun onFailure(call: Call<PaymentDocResponse>, t: Throwable) {
                        postError(false)
                    }
                })
            } catch (e: Exception) {
                postError(true)
            }
        }
    }

    private fun postError(httpError: Boolean) {
        // The flag only chooses the text that ImageUtils returns; the answer keeps the same step
        // and gets status -1.
        val text = ImageUtils.getNetworkMistakeTitleFor(getApplication(), httpError)
        saveAnswer(PaymentDocAnswer(PaymentDocAnswer.STEP_GET, "0", null, -1, text))
    }

    private fun saveAnswer(answer: PaymentDocAnswer) {
        // Writing through the handle both keeps the answer in the saved state and updates the
        // LiveData from getLiveData; the value must be a type the saved state can hold.
        savedState[KEY_LAST_ANSWER] = answer
    }

    companion object {
        private const val KEY_LAST_ANSWER = "last_answer_payment_docs"
    }
}
