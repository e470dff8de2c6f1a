/*
 * Looks up fines for the document at currentDocIndex on the background dispatcher and passes the
 * JSON to handleCheckResponse. The document's type chooses the request: "2" calls requestFines and
 * "1" calls requestFinesByNumber. When the index has reached the end of docs, or a request throws,
 * finishCheck is called.
 */
package org.fenromex.data

import android.app.Application
import androidx.lifecycle.viewModelScope
import app.core.AppDispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.fenromex.utils.rest.HttpHelper
import org.fenromex.utils.rest.RphApi

class PaidFinesViewModel(application: Application) : AbstractFinesViewModel(application) {
    override fun checkNextDocIfNeeded(force: Boolean) {
        if (currentDocIndex < docs.size) {
            // The document is read into a local before launching, so the coroutine works on the
            // one read here.
            val tmpDoc = getCurrentDoc(force)
            viewModelScope.launch {
                var fineJson: String? = null
                withContext(AppDispatchers.backgroundDispatcher) {
                    try {
                        if ("2" == tmpDoc.type) {
                            fineJson = RphApi.requestFines(context, tmpDoc.number, tmpDoc.carId,
                                    tmpDoc.regionId,true, tmpDoc.index, tmpDoc.asyncId, false)
                        } else if ("1" == tmpDoc.type) {
                            fineJson = RphApi.requestFinesByNumber(context, tmpDoc.number, true, tmpDoc.asyncId)
                        }
                        // For a type other than "1" or "2", fineJson stays null and
                        // handleCheckResponse still runs with null.
                        handleCheckResponse(tmpDoc, fineJson)
                    } catch (e: HttpHelper.RequestException) {
                        // A request failure records the message and ends the whole run through
                        // finishCheck rather than moving on to the next document.
                        paidFinesAnswer.error = application.getString(e.getMessageStringId(), e.getMessageParameter())
                        finishCheck()
                    }
                }
            }
        } else {
            finishCheck()
        }
    }
}
