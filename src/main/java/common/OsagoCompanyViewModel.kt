/*
 * Holds the companies answer and loads it through enqueueAnswer after publishing a status 2
 * marker; a repeat call is skipped while a load runs or after one has succeeded.
 */
package common

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.ImageUtils
import main.java.org.fenromex.utils.osago.OsagoRetrofit
import main.java.org.fenromex.utils.osago.company.OsagoCompanyAnswer

/**
 * Loads the insurance companies of the older OSAGO calculator. Answer status: 2 while loading, 1
 * with the server's response, -1 on a transport error with its text.
 */
class OsagoCompanyViewModel(application: Application) : AndroidViewModel(application) {

    private val answer = MutableLiveData<OsagoCompanyAnswer>()

    fun companies(): LiveData<OsagoCompanyAnswer>? = answer

    /** Without force a finished or running load is kept */
    fun loadCompanies(force: Boolean) {
        val current = answer.value
        // Only a missing answer, a failed one (status -1) or force starts a request; for example,
        // after a transport error a plain loadCompanies(false) retries.
        if (current != null && !force && (current.status == 1 || current.status == 2)) return
        answer.value = OsagoCompanyAnswer(null, 2, "")
        val context = getApplication<Application>()
        OsagoRetrofit.fetchInsurancesList(context, ImageUtils.getClientId(context))
            .enqueueAnswer(answer, ::OsagoCompanyAnswer)
    }
}
