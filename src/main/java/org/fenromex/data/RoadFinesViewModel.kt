/*
 * Checks documents for road fines. Only type "2" documents with a valid registration number are
 * sent to requestFines, with the opposite true/false arguments from the paid check. Any other type
 * "1" or "2" document is skipped through advanceAndCheck. A request failure records the error and
 * calls markDocDone for that document instead of ending the run.
 */
package org.fenromex.data

import android.app.Application
import androidx.lifecycle.viewModelScope
import app.core.AppDispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.fenromex.utils.rest.HttpHelper
import org.fenromex.utils.rest.RphApi

class RoadFinesViewModel(application: Application) : AbstractFinesViewModel(application) {
    var isRegCheckEnabled = false
    override fun checkNextDocIfNeeded(force: Boolean) {
        if (currentDocIndex < docs.size) {
            val tmpDoc = getCurrentDoc(force)
            viewModelScope.launch {
                var fineJson: String? = null
                withContext(AppDispatchers.backgroundDispatcher) {
                    try {
                        if ("2" == tmpDoc.type) { // по свид ТС
                            if (tmpDoc.isValidRegNumber) { // правильный номер
                                fineJson = RphApi.requestFines(context,
                                        tmpDoc.number,
                                        tmpDoc.carId,
                                        tmpDoc.regionId,
                                        false, tmpDoc.index,
                                        tmpDoc.asyncId,
                                        true)
                                // handleCheckResponse is reached only for type "2" documents whose
                                // registration number is valid.
                                handleCheckResponse(tmpDoc, fineJson)
                            } else {
                                advanceAndCheck() // переходим на следующий
                            }
                        } else if ("1" == tmpDoc.type) { // по ВУ не ищем
                            advanceAndCheck() // переходим на следующий
                        }
                    } catch (e: HttpHelper.RequestException) {
                        paidFinesAnswer.error = application.getString(e.getMessageStringId(), e.getMessageParameter())
                        // Only the failing document is marked done; the error text stays in
                        // paidFinesAnswer.
                        markDocDone(tmpDoc)
                    }
                }
            }
        } else {
            // Reached when currentDocIndex is at or past docs.size, for example index 3 with 3
            // docs, or index 0 with an empty list.
            finishCheck()
        }
    }
}
