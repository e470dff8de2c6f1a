/*
 * Holds the purposes answer, publishes a status 2 marker before each request and lets
 * enqueueAnswer post the outcome; a repeat call is skipped while loading or after success.
 */
package common

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.core.ImageUtils
import main.java.org.fenromex.utils.osago.OsagoRetrofit
import main.java.org.fenromex.utils.osago.calculation.PurposeAnswer

/**
 * Loads the list of car purposes for the older OSAGO calculator. Answer status: 2 while loading, 1
 * with the server's response, -1 on a transport error with its text.
 */
class OsagoPurposeViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Typed as nullable, but it is only assigned here and its setter is private, so the !! reads
     * below hold.
     */
    var answer: MutableLiveData<PurposeAnswer>? = MutableLiveData()
        private set

    /**
     * Without force a finished or running load is kept; with force the list is asked for again.
     */
    fun loadPurposes(force: Boolean) {
        val current = answer!!.value
        // A missing answer, a status -1 answer or force starts a request.
        if (current != null && !force && (current.status == 1 || current.status == 2)) return
        answer!!.value = PurposeAnswer(null, 2, "")
        val context = getApplication<Application>()
        OsagoRetrofit.fetchPurposes(context, ImageUtils.getClientId(context))
            .enqueueAnswer(answer!!, ::PurposeAnswer)
    }
}
