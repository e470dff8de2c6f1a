/*
 * The answer LiveData holds the calculator's state. calculate sets status 2, enqueues the call and
 * stores it as the helper's runningCall; the callbacks clear runningCall only if it still holds
 * that call, then post the result. postAnswer lets a screen put in an answer from outside, and
 * hasAnswer reports whether any answer, even a running one, is held.
 */
package common

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.ImageUtils
import org.fenromex.utils.helper.OsagoHelper
import main.java.org.fenromex.utils.osago.OsagoRetrofit
import main.java.org.fenromex.utils.osago.calculation.CalculationRequest
import main.java.org.fenromex.utils.osago.calculation.FastCalculationAnswer
import main.java.org.fenromex.utils.osago.calculation.FastCalculationResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Runs the calculation of the older OSAGO calculator and keeps its last answer. Answer status: 2 while
 * the request runs, 1 with the server's response, -1 on a transport error with its text.
 */
class OsagoCalculationViewModel(application: Application) : AndroidViewModel(application) {

    private val answer = MutableLiveData<FastCalculationAnswer>()

    fun answerLiveData(): LiveData<FastCalculationAnswer> = answer

    fun hasAnswer(): Boolean = answer.value != null

    fun postAnswer(calculationAnswer: FastCalculationAnswer) {
        answer.value = calculationAnswer
    }

    /**
     * Starts the calculation unless one is running; without force an answer already held is kept.
     * The call is handed to the helper, so leaving a step (cancelCalculation) cancels it.
     */
    fun calculate(force: Boolean, request: CalculationRequest) {
        val current = answer.value
        // Status 2 means a request is in flight, so even a forced call returns here. A held answer
        // with status 1 is recalculated only when force is true.
        if (current != null && (current.status == 2 || !force)) return
        val context = getApplication<Application>()
        val call = OsagoRetrofit.calculate(context, request, ImageUtils.getClientId(context))
        // A null call posts status -1 with no text at once, without ever showing the running
        // state.
        if (call == null) {
            answer.value = FastCalculationAnswer(null, -1, null)
            return
        }
        answer.value = FastCalculationAnswer(null, 2, "")
        val helper = OsagoHelper.getInstance(context)
        helper.runningCall = call
        call.enqueue(object : Callback<FastCalculationResponse> {
            override fun onResponse(call: Call<FastCalculationResponse>, response: Response<FastCalculationResponse>) {
                // Another call may have replaced runningCall in the meantime; only this call's own
                // reference is cleared.
                if (helper.runningCall === call) helper.runningCall = null
                // As with any HTTP response, an error code still gives status 1 with a null body.
                answer.value = FastCalculationAnswer(response.body(), 1, "")
            }

            override fun onFailure(call: Call<FastCalculationResponse>, t: Throwable) {
                if (helper.runningCall === call) helper.runningCall = null
                // A cancelled call ends with status -1 and empty text, replacing status 2, so a
                // later calculate can start.
                answer.value = FastCalculationAnswer(null, -1, if (call.isCanceled) "" else t.message)
            }
        })
    }
}
