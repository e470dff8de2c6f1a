/*
 * Holds the answer for one order's prolongation data, marking it as loading before the request and
 * letting enqueueAnswer fill in the result.
 */
package common

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.ImageUtils
import main.java.org.fenromex.utils.osago.OsagoRetrofit
import main.java.org.fenromex.utils.osago.extension.OsagoExtensionAnswer

/**
 * Loads the data the server holds of an order to prolong (older OSAGO calculator's confirm step).
 * Answer status: 2 while loading, 1 with the server's response, -1 on a transport error with its text.
 */
class OsagoExtensionModel(application: Application) : AndroidViewModel(application) {

    private val answer = MutableLiveData<OsagoExtensionAnswer>()

    fun getExtensionLiveData(): LiveData<OsagoExtensionAnswer> = answer

    /** Loads the order's data; without force a finished or running load is kept */
    fun loadExtension(orderId: String, force: Boolean) {
        val current = answer.value
        // The skip does not look at orderId: without force, a call for another order keeps the
        // answer already held or loading, while a status -1 answer is asked for again.
        if (current != null && !force && (current.status == 1 || current.status == 2)) return
        answer.value = OsagoExtensionAnswer(null, 2, "")
        val context = getApplication<Application>()
        OsagoRetrofit.fetchLastOfferData(context, ImageUtils.getClientId(context), orderId)
            .enqueueAnswer(answer, ::OsagoExtensionAnswer)
    }
}
