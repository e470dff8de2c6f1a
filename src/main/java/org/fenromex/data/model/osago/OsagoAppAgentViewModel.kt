/*
 * Fetches the user's insurance policies through PolicyRetrofit and publishes every outcome as a
 * PaymentDocAnswer stored in SavedStateHandle, so the LiveData returned by getOrLoadPayment sees
 * each change and the last answer survives process recreation. getOrLoadPayment must run before
 * getPayment, which dereferences paymentAnswer with no null check. getPayment stores a fresh
 * answer, resolves a short device id off the main thread, then enqueues the request. Its callback
 * either builds a policy list or sends failures through handleErrorResponse and
 * deliverPaymentResult.
 */
package org.fenromex.data.model.osago

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.core.AppDispatchers
import app.core.ArticleStorage
import app.core.ImageUtils
import app.core.JsonMap
import app.core.StringUtils
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.fenromex.data.items.osago.doc.PaymentDoc
import org.fenromex.data.items.osago.doc.PaymentDocAnswer
import org.fenromex.data.items.osago.doc.PaymentDocResponse
import org.fenromex.utils.rest.HttpHelper
import org.fenromex.utils.rest.PolicyRetrofit
import org.fenromex.utils.rest.RphApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OsagoAppAgentViewModel(application: Application, private val savedState: SavedStateHandle) : AndroidViewModel(application) {

    /**
     * Binds paymentAnswer lazily to the saved-state entry, so repeated calls return the same
     * LiveData that savePaymentAnswer writes into.
     */
    fun getOrLoadPayment(): MutableLiveData<PaymentDocAnswer>? {
        if(paymentAnswer == null){
            paymentAnswer = savedState.getLiveData<PaymentDocAnswer>(KEY_LAST_ANSWER_PAYMENT)
        }
        return paymentAnswer
    }

    var paymentAnswer: MutableLiveData<PaymentDocAnswer>? = null
        private set

    fun getPayment(force: Boolean){
        // Skips the fetch when a stored answer exists with a non-zero status and force is false; a
        // null value or status 0 always triggers a new request.
        if(paymentAnswer!!.value != null && paymentAnswer!!.value!!.status != 0 && !force){
            return
        }

        ArticleStorage.reportRequest("Поиск полиса AgentApp/")
        // Stored before the coroutine starts, so observers immediately get an answer with no
        // response and no error text.
        savePaymentAnswer(PaymentDocAnswer(2, "0", null, 2, null))

        viewModelScope.launch {
            try {
                // Runs on the background dispatcher and may throw RequestException, which the
                // catch at the end of the coroutine turns into a generic failure.
                val shortDeviceID = withContext(AppDispatchers.backgroundDispatcher) { RphApi.getShortIdOrMakeException(getApplication()) }
                PolicyRetrofit.fetchPolicyPdf(shortDeviceID).enqueue(object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        deliverPaymentResult(false, null, -112)
                    }

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        val data = response.body()?.string()
                        // The body is parsed only when it is non-empty and the HTTP code is
                        // successful; otherwise the error body is parsed instead.
                        if(!StringUtils.isEmpty(data) && response.isSuccessful){
                            try {
                                val json = JsonMap(data!!)
                                // A successful reply whose status field isn't "ok" is still
                                // handled as a server error.
                                if("ok" == json.optString("status")){
                                    val policiesArray = json.optJSONArray("policies")
                                    val policiesList = arrayListOf<PaymentDoc>()
                                    // A missing policies array yields an empty list rather than an
                                    // error.
                                    if(policiesArray != null){
                                        for(i in 0 until policiesArray.length()){
                                            val resultItem = policiesArray.getJSONObject(i)
                                            val resultDoc = PaymentDoc()
                                            resultDoc.orderId = resultItem.optString("policyNumber")
                                            resultDoc.carModel = resultItem.optString("carModel")
                                            resultDoc.carNumber = resultItem.optString("carNumber")
                                            resultDoc.endDate = resultItem.optString("endDate")
                                            resultDoc.photoName = (resultItem.optString("pdfUrl"))
                                            resultDoc.type = resultItem.optString("policyType")
                                            resultDoc.provider = 3
                                            policiesList.add(resultDoc)
                                        }
                                    }
                                    val response = PaymentDocResponse("ok", "", -1, policiesList)
                                    savePaymentAnswer(PaymentDocAnswer(2,"0", response, 1, null))
                                    ArticleStorage.reportRequestSuccess("Поиск полиса AgentApp/")
                                }else{
                                    handleErrorResponse(json)
                                }
                            }catch (e: Exception){
                                deliverPaymentResult(true, null, -112)
                            }
                        }else{
                            try{
                                val errorData = response.errorBody()?.string()
                                // An absent error body passes null, and handleErrorResponse then
                                // delivers empty text with code -112.
                                val errorJson = if (errorData != null) JsonMap(errorData) else null
                                handleErrorResponse(errorJson)
                            }catch (e: Exception){
                                deliverPaymentResult(true, null, -112)
                            }
                        }
                    }
                })
            }catch (e1: HttpHelper.RequestException){
                deliverErrorOnMainThread()
            }
        }
    }

/**
 * Reads error_code, defaulting to -112, and error_text, then maps them to a message via
 * getServerMistake; with null JSON the text stays empty and deliverPaymentResult substitutes a
 * generic title.
 */
private fun handleErrorResponse(jsonResponse: JsonMap?){
    var errorCode = -112
    val errorText = if (jsonResponse != null) {
        val error = jsonResponse.optString("error_text")
        errorCode = jsonResponse.optInt("error_code", -112)
        ImageUtils.getServerMistake(getApplication(), errorCode, error)
    } else {
        ""
    }
    deliverPaymentResult(true, errorText, errorCode)
}

/**
 * When errorText is null or empty, both the text and the code are replaced: a generic network
 * title and the code derived from it, discarding the passed code. For example,
 * handleErrorResponse(null) arrives with "" and -112 and leaves with whatever getNetworkErrorCode
 * returns.
 */
fun deliverPaymentResult(isErrorPrepared: Boolean, errorText: String?, errorCode: Int){
    var textErr = errorText
    var code = errorCode
    if(StringUtils.isEmpty(errorText)){
        textErr = ImageUtils.getNetworkMistakeTitleFor(getApplication(), isErrorPrepared)
        code = ImageUtils.getNetworkErrorCode(getApplication(), textErr)
    }
    // The stored answer carries only the error text, so any earlier policy list is replaced.
    savePaymentAnswer(PaymentDocAnswer(2, "0", null, -1, textErr))
    ArticleStorage.reportRequestErrorPlain("Поиск полиса AgentApp/", code, textErr)
}

// Reports a generic failure from the main thread
private fun deliverErrorOnMainThread(){
    // Posts to the main looper so the failure is stored from the main thread.
    Handler(Looper.getMainLooper()).post {
        deliverPaymentResult(true, null, -112)
    }
}

/**
 * Writing through SavedStateHandle updates the LiveData from getOrLoadPayment and keeps the answer
 * across process recreation.
 */
fun savePaymentAnswer(paymentDocAnswer: PaymentDocAnswer){
    savedState[KEY_LAST_ANSWER_PAYMENT] = paymentDocAnswer
}

companion object {
    private const val KEY_LAST_ANSWER_PAYMENT = "last_answer_payment"
}
}
