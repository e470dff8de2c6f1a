/*
 * Tracks the partner's answer for each application id in one LiveData list. getPolicyLiveData sets
 * the ids and creates the LiveData once. loadPolicyDocs then replaces the list with status 2
 * entries and starts one request per id; as each request ends, its entry is updated in place and
 * the whole list is posted again. Running requests are kept in a synchronized list so that cancel
 * can stop them.
 */
package common

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.core.ImageUtils
import okhttp3.ResponseBody
import org.fenromex.data.items.osago.doc.PaymentDocAnswer
import org.fenromex.data.items.osago.doc.PaymentDocResponse
import org.fenromex.utils.rest.InsappRetrofit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The state of the OSAGO applications made through the insurance partner: one PaymentDocAnswer
 * per application id (the id in offerId), status 2 while its request runs, 1 when the partner
 * answered, -1 on an error. The partner's answer carries no plate, so it adds no orders.
 */
class InsappPolicyViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Null until getPolicyLiveData first runs; loadPolicyDocs, and so the isLoading setter, do
     * nothing before that.
     */
    private var policyAnswers: MutableLiveData<ArrayList<PaymentDocAnswer>>? = null
    private val applicationIds = HashSet<String>()
    private val runningCalls = java.util.Collections.synchronizedList(ArrayList<Call<ResponseBody>>())

    /** Sets the application ids to ask about; the list is empty until loadPolicyDocs runs. */
    fun getPolicyLiveData(ids: HashSet<String>): MutableLiveData<ArrayList<PaymentDocAnswer>>? {
        // Ids are replaced, not merged; the new set is used only by the next load that is not
        // skipped.
        applicationIds.clear()
        applicationIds.addAll(ids)
        if (policyAnswers == null) {
            policyAnswers = MutableLiveData()
        }
        return policyAnswers
    }

    fun getPolicyAnswers(): MutableLiveData<ArrayList<PaymentDocAnswer>>? = policyAnswers

    /**
     * The older policy list holds the load (true) while its server check runs and releases it
     * (false) once the server is up: releasing starts the load, unless the answers are loaded or
     * loading.
     */
    var isLoading = false
        set(value) {
            field = value
            if (!value) {
                loadPolicyDocs(false)
            }
        }

    /** Cancels the requests still running; each cancelled one ends as an error (-1). */
    fun cancel() {
        // The copy is taken under the list's lock because copying iterates it; cancelling outside
        // the lock lets callbacks remove themselves meanwhile.
        val calls = synchronized(runningCalls) { ArrayList(runningCalls) }
        for (call in calls) {
            call.cancel()
        }
        runningCalls.removeAll(calls)
    }

    /**
     * Asks about every application again. Unless [force] is set, nothing is done while the current
     * answers are all loaded or loading.
     */
    fun loadPolicyDocs(force: Boolean) {
        val liveData = policyAnswers ?: return
        val current = liveData.value
        // all is true on an empty list, so an empty current list without force also stops here.
        // For example, statuses 1 and 2 skip the load, while a single -1 among them reloads every
        // id.
        if (current != null && !force && current.all { it.status == 1 || it.status == 2 }) {
            return
        }
        // Fresh entries for every id, so observers see all of them as running before any request
        // starts.
        val answers = ArrayList<PaymentDocAnswer>()
        for (id in applicationIds) {
            answers.add(PaymentDocAnswer(PaymentDocAnswer.STEP_STATUS, id, null, 2, null))
        }
        // setValue, so loads must start on the main thread.
        liveData.value = answers
        for (answer in answers) {
            val running = InsappRetrofit.fetchApplicationInfo(answer.offerId!!)
            runningCalls.add(running)
            running.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    runningCalls.remove(call)
                    if (response.isSuccessful) {
                        // A successful HTTP code is enough for status 1; the entry gets an empty
                        // order list.
                        answer.update(PaymentDocResponse("ok", "", -1, ArrayList()), 1, null)
                    } else {
                        answer.update(null, -1, ImageUtils.getNetworkMistakeTitleFor(getApplication(), true))
                    }
                    // postValue sends the same list object, now with this entry changed.
                    liveData.postValue(answers)
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    runningCalls.remove(call)
                    answer.update(null, -1, ImageUtils.getNetworkMistakeTitleFor(getApplication(), false))
                    liveData.postValue(answers)
                }
            })
        }
    }
}
