/*
 * Runs a policy search by vehicle documents and publishes its state through a LiveData of
 * AgentAppPolicyAnswer: status 2 while running, 1 with the server's code and message, or -1 with
 * an error text. ensureAnswerLiveData must run before checkPolicy, because checkPolicy
 * dereferences answerLiveData with !!. checkPolicy fetches a token on a background dispatcher and
 * then enqueues a Retrofit call. Every failure path ends in postError. pageName is set on each
 * call and labels every ArticleStorage report for that request.
 */
package org.fenromex.data.items.agentapp

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.core.AppDispatchers
import app.core.ArticleStorage
import app.core.ImageUtils
import app.core.JsonMap
import androidx.lifecycle.MutableLiveData as ObservableFinesList
import app.core.StringUtils
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.fenromex.utils.rest.PolicyRetrofit
import org.fenromex.utils.rest.RphApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AgentAppPolicyViewModel(application: Application) : AndroidViewModel(application) {

    var answerLiveData: ObservableFinesList<AgentAppPolicyAnswer>? = null
        private set

    var pageName = "Поиск полиса по докам/"
        private set

    /**
     * Creates the LiveData on first use and returns the same instance on later calls.
     */
    fun ensureAnswerLiveData() : ObservableFinesList<AgentAppPolicyAnswer> {
        if(answerLiveData == null) answerLiveData = ObservableFinesList()
        return answerLiveData!!
    }

    fun checkPolicy(sts: String, vu: String?, noLimit: Boolean, rewrite: Boolean) {
        // status 2: a request is already running
        if (answerLiveData?.value?.status == 2) return
        // Set before the first report, so every report for this request carries the rewrite or
        // plain page name.
        pageName = if (rewrite) "Поиск полиса по докам/Перезапись/" else "Поиск полиса по докам/"
        ArticleStorage.reportRequest(pageName)
        // Set synchronously with value rather than postValue, so a second call made straight away
        // already sees status 2 and returns.
        answerLiveData!!.value = AgentAppPolicyAnswer(null, 2, "")
        viewModelScope.launch {
            try {
                // Token lookup runs off the main thread. An exception from it lands in the catch
                // below and is posted as a failure.
                val token = withContext(AppDispatchers.getBackgroundDispatcher()) {
                    RphApi.getShortIdOrMakeException(getApplication())
                }
                if (!StringUtils.isNullOrEmpty(token)) {
                    PolicyRetrofit.searchPolicies(token, sts, vu, noLimit, rewrite).enqueue(object : Callback<ResponseBody> {
                        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                            failWithoutResponse(this@AgentAppPolicyViewModel)
                        }

                        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                            // Reads either the normal body or the error body, so an HTTP error can
                            // still deliver JSON with error_text and error_code.
                            val strBody = (if (response.isSuccessful) response.body() else response.errorBody())?.string()
                            if (StringUtils.isNullOrEmpty(strBody)) {
                                failWithoutResponse(this@AgentAppPolicyViewModel)
                                return
                            }
                            val jsonResponse = JsonMap(strBody!!)
                            if (!response.isSuccessful) {
                                failWithResponse(this@AgentAppPolicyViewModel, jsonResponse)
                                return
                            }
                            // Success needs "ok" in the status field. An HTTP success with any
                            // other status goes to the error path.
                            if ("ok" == jsonResponse.optString("status")) {
                                val code = jsonResponse.optInt("status_code")
                                val message = jsonResponse.optString("message")
                                val policyResponse = AgentAppPolicyResponse(code, message)
                                answerLiveData!!.postValue(AgentAppPolicyAnswer(policyResponse, 1, null))
                                ArticleStorage.reportSearchStatus(pageName, code)
                            }
                            else failWithResponse(this@AgentAppPolicyViewModel, jsonResponse)
                        }
                    })
                }
                else failWithoutResponse(this@AgentAppPolicyViewModel)
            } catch (e: Exception) {
                failWithoutResponse(this@AgentAppPolicyViewModel)
            }
        }
    }

    private fun failWithResponse(model: AgentAppPolicyViewModel, jsonResponse: JsonMap?) {
        model.handleErrorResponse(jsonResponse)
    }

    private fun failWithoutResponse(model: AgentAppPolicyViewModel) {
        model.handleFailure()
    }

    /**
     * With no JSON, error stays "" and postError replaces it with the generic network message.
     * Otherwise a missing error_code falls back to -112.
     */
    private fun handleErrorResponse(jsonResponse: JsonMap?) {
        var error = ""
        var errorCode = -112
        if (jsonResponse != null) {
            val serverError = jsonResponse.optString("error_text")
            errorCode = jsonResponse.optInt("error_code", -112)
            error = ImageUtils.getServerMistake(getApplication(), errorCode, serverError)
        }
        postError(error, errorCode)
    }

    private fun handleFailure() {
        postError("", -112)
    }

    /**
     * An empty message is replaced by the network message and its code. For example, handleFailure
     * passes "" and -112, so the -112 is always replaced and never reported.
     */
    private fun postError(message: String, errorCode: Int) {
        var message = message
        var errorCode = errorCode
        if (StringUtils.isNullOrEmpty(message)) {
            message = ImageUtils.getNetworkMistakeTitleFull(getApplication())
            errorCode = ImageUtils.getNetworkErrorCode(getApplication(), message)
        }
        // Status -1 marks the error state. postValue works from any thread, including the catch
        // block in the coroutine.
        answerLiveData!!.postValue(AgentAppPolicyAnswer(null, -1, message))
        ArticleStorage.reportRequestErrorPlain(pageName, errorCode, message)
    }
}
