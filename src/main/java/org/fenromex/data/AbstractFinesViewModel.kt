/*
 * A base ViewModel checks paid fines over a list of documents, one at a time, and publishes
 * progress and the final result through a StateFlow. startFinesCheck resets the shared state and
 * marks the check as started. A background server-availability probe then either reports an outage
 * or hands off to the subclass's checkNextDocIfNeeded. Subclasses pass each server reply to
 * handleCheckResponse, which collects fines into the shared paidFinesAnswer, schedules a repeat
 * poll on the main looper, or records an error. markDocDone and advanceAndCheck move
 * currentDocIndex forward, and finishCheck sets the final status and emits the answer.
 */
package org.fenromex.data

import android.app.Application
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.viewModelScope
import app.core.AppDispatchers
import app.core.ArticleStorage
import app.core.BaseViewModel
import app.core.FinesHelper
import app.core.JsonMap
import app.core.PreferencesProvider
import app.core.StringUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.fenromex.R
import org.fenromex.data.items.doc_info.DocInfoAdv
import org.fenromex.data.items.doc_info.DocInfoFines
import org.fenromex.data.items.fine.MyFineInfo
import org.fenromex.data.items.fine.PaidFinesAnswer
import org.fenromex.utils.rest.SupportRetrofit

abstract class AbstractFinesViewModel(application: Application) : BaseViewModel(application) {

    var app : Application = getApplication()
    var currentDocIndex = 0
    var finesRequested= false
    /**
     * One mutable answer is reused across documents and checks; fines from every document
     * accumulate in its list until a reset clears it.
     */
    val paidFinesAnswer = PaidFinesAnswer(ArrayList(), 0, "")
    var docs: List<DocInfoFines> = ArrayList()
        private set
    var multipleDocs = false
        private set
    /**
     * Starts with paidFinesAnswer itself, so before any check the flow holds status 0.
     */
    private val answerFlow = MutableStateFlow(paidFinesAnswer)
    val answerState = answerFlow.asStateFlow()
    /**
     * Delayed rechecks are posted to the main looper, so checkNextDocIfNeeded runs on the main
     * thread when a poll fires.
     */
    private var mainHandler = Handler(Looper.getMainLooper())
    private var delayedCheckRunnable: Runnable? = null

    abstract fun checkNextDocIfNeeded(isGmr: Boolean = false)

    private fun checkTechWork() {
        // A failed probe counts the server as available, a down server loads the outage message,
        // and an available server starts the next document with isGmr true.
        viewModelScope.launch {
            withContext(AppDispatchers.backgroundDispatcher) {
                SupportRetrofit.checkServerAvailability(app, null, false, object : SupportRetrofit.ServerStatusCallback {
                    override fun onCheckFailed(preferences: SharedPreferences, advDoc: DocInfoAdv?, countCheck: Boolean) {
                        handlePreferences(preferences)
                    }
                    override fun onServerDown(advDoc: DocInfoAdv?, countCheck: Boolean) {
                        loadServerError()
                    }
                    override fun onServerAvailable(advDoc: DocInfoAdv?, countCheck: Boolean) {
                        checkNextDocIfNeeded(true)
                    }
                })
            }
        }
    }

    /**
     * An empty error means success (status 1); any stored error gives status -1. The road subclass
     * also reports each fine with missing details or a location lacking a "point" extended
     * location. The answer is emitted in both cases.
     */
    protected fun finishCheck() {
        if (StringUtils.isEmpty(paidFinesAnswer.error)) {
            paidFinesAnswer.status = 1
            if (this is RoadFinesViewModel) {
                ArticleStorage.reportRosavtodorChecked()
                if (!paidFinesAnswer.paidFinesList.isNullOrEmpty()) {
                    ArticleStorage.reportRoadsHasTrip()
                    for (item in paidFinesAnswer.paidFinesList!!) {
                        if (FinesHelper.isMissingDetails(app, item))
                            ArticleStorage.reportRoadsPartialData()
                        if (!StringUtils.isEmpty(item.location)) {
                            if (item.extendedLocation == null)
                                ArticleStorage.reportLocationNotFound(item.location)
                            else
                                if ("point" != item.extendedLocation.type)
                                    ArticleStorage.reportLocationNotFound(item.location)
                        }
                    }
                }
            }
        } else {
            paidFinesAnswer.status = -1
            ArticleStorage.reportRequestErrorPlain("Мои штрафы/Проверка/Дороги/", 0, paidFinesAnswer.error)
        }
        answerFlow.value = paidFinesAnswer
    }

    private fun loadServerError() {
        val err = PreferencesProvider.getPreferences(app).getString("server_available_error_text", "")
        // A stored outage text wins; the bundled TechWorksText string is used only when none is
        // saved.
        paidFinesAnswer.error = if (StringUtils.isEmpty(err)) app.getString(R.string.TechWorksText) else err
        finishCheck()
    }

    private fun handlePreferences(prefs: SharedPreferences) {
        // Records the server as available with empty text before continuing, so the check goes on
        // even though the probe failed.
        FinesHelper.saveServerAvailability(prefs, true, "")
        checkNextDocIfNeeded(true)
    }

    fun startFinesCheck(docList: List<DocInfoFines>, resetFines: Boolean, force: Boolean) {
        // multipleDocs is only ever set to true here, and only for the road subclass with two or
        // more documents.
        if (this is RoadFinesViewModel) {
            if (docList.size > 1) multipleDocs = true
        }
        // An unforced call runs only while the flow holds status 0. For example, after a call
        // emits status 2, a second unforced call does nothing.
        if (force || answerFlow.value.status == 0) {
            // Without a reset, docs, index and collected fines are kept, so a forced call resumes
            // from currentDocIndex.
            if (resetFines) {
                docs = docList
                currentDocIndex = 0
                paidFinesAnswer.paidFinesList?.clear()
            }
            paidFinesAnswer.error = ""
            paidFinesAnswer.status = 0
            // A fresh object with status 2 is emitted, not paidFinesAnswer, whose own status is
            // set to 0.
            answerFlow.value = PaidFinesAnswer(ArrayList(), 2, "")
            checkTechWork()
        }
    }

    protected fun handleCheckResponse(currentDoc: DocInfoFines, result: String?) {
        var error: String
        // An empty reply and a JSON parse failure both end with the bad_json_format message.
        if (StringUtils.isEmpty(result)) {
            error = app.getString(R.string.bad_json_format)
        } else {
            try {
                val json = JsonMap(result!!)
                if ("ok" == json.getString("status")) {
                    val count = json.getInt("count")
                    val asyncId = json.optInt("async_id", -1)
                    val wait = json.optInt("wait", -1)
                    // Either async_id or wait means the server is still working, so the document
                    // is polled again instead of finished.
                    if ((asyncId != -1) || (wait != -1)) {
                        currentDoc.addCountCheck()
                        if (currentDoc.isMayRepeat()) {
                            if (asyncId != -1) {
                                currentDoc.setAsyncId(asyncId)
                            }
                            // A wait below 1, including the -1 default when only async_id is
                            // present, becomes 5 seconds. For example, wait 3 gives 3000 ms and a
                            // missing wait gives 5000 ms.
                            val delay = if (wait < 1) 5 else wait
                            scheduleCheck(delay * 1000)
                        } else {
                            val overflowError = app.getString(R.string.CommonServerErrorFormat, -17)
                            failDoc(overflowError, currentDoc)
                        }
                        // Returns early so neither advance nor failure runs; the scheduled poll
                        // continues the flow.
                        return
                    }
                    val gis_error_code = json.optInt("gis_error_code")
                    // A nonzero GIS error code makes the reply an error even when count is
                    // positive.
                    if (gis_error_code != 0) {
                        error = app.getString(R.string.my_fines_gis_error)
                    } else {
                        error = ""
                        if (count > 0) {
                            if (multipleDocs) {
                                finesRequested = true
                            }
                            addPaidFines(json, count, currentDoc)
                        }
                    }
                } else {
                    error = json.optString("error_text")
                    if (StringUtils.isEmpty(error)) {
                        error = app.getString(R.string.my_fines_server_unavailable)
                    }
                }
            } catch (e: JSONException) {
                error = app.getString(R.string.bad_json_format)
            }
        }
        // Success moves to the next document. An error goes through failDoc, which in
        // multi-document mode also advances.
        if (StringUtils.isEmpty(error))
            advanceAndCheck()
        else
            failDoc(error, currentDoc)
    }

    private fun addPaidFine(oneFine: JsonMap, docType: DocInfoFines?, statuses: JsonMap?, payer: String) {
        // Built only to test isGis; the added item is constructed again.
        val new = MyFineInfo(oneFine, statuses, payer)
        if (docType == null)
            paidFinesAnswer.paidFinesList?.add(MyFineInfo(oneFine, statuses, payer))
        else {
            if (new.isGis())
                paidFinesAnswer.paidFinesList?.add(MyFineInfo(oneFine, statuses, docType, payer))
        }
    }

    private fun addPaidFines(result: JsonMap, count: Int, currentDoc: DocInfoFines?) {
        if (count > 0) {
            val fines = result.getJSONArray("fines")
            val statuses = result.optJSONObject("statuses")
            val payer = result.optString("payer", "")
            // Loops over the server's count, not the array's own length.
            for (i in 0 until count) {
                val fine = fines.getMap(i)
                if (currentDoc == null) {
                    addPaidFine(fine, null, statuses, payer)
                } else {
                    // Type "2" keeps only GIS fines, type "1" keeps every fine with the document
                    // attached, and any other type adds nothing.
                    if ("2" == currentDoc.type) {
                        addPaidFine(fine, currentDoc, statuses, payer)
                    } else if ("1" == currentDoc.type) {
                        paidFinesAnswer.paidFinesList?.add(MyFineInfo(fine, statuses, currentDoc, payer))
                    }
                }
            }
        }
    }

    protected fun markDocDone(currentDoc: DocInfoFines) {
        if (multipleDocs) {
            // Status 3 marks a finished document, which getCompletedDocs later collects.
            currentDoc.status = 3
            advanceAndCheck()
        } else {
            finishCheck()
        }
    }

    protected fun failDoc(message: String, currentDoc: DocInfoFines) {
        paidFinesAnswer.error = message
        markDocDone(currentDoc)
    }

    protected fun getCurrentDoc(resetInfo: Boolean): DocInfoFines {
        // The caller must keep currentDocIndex below docs.size, or this lookup throws.
        val currentDoc = docs[currentDocIndex]
        if (resetInfo) {
            currentDoc.resetCheckedInfo()
        }
        return currentDoc
    }

    protected fun scheduleCheck(delayMs: Int) {
        // Cancelling first leaves at most one pending recheck.
        cancelScheduledCheck()
        delayedCheckRunnable = Runnable { checkNextDocIfNeeded() }
        mainHandler.postDelayed(delayedCheckRunnable!!, delayMs.toLong())
    }

    protected fun cancelScheduledCheck() {
        delayedCheckRunnable?.let { mainHandler.removeCallbacks(it) }
    }

    override fun onCleared() {
        super.onCleared()
        // Removes the pending poll so it cannot fire after the ViewModel is cleared.
        cancelScheduledCheck()
    }

    protected fun getCompletedDocs(): List<DocInfoAdv> {
        val completedDocs: MutableList<DocInfoAdv> = ArrayList()
        for (d in docs) {
            if (d.status == 3) {
                completedDocs.add(d)
            }
        }
        return completedDocs
    }

    protected fun advanceAndCheck() {
        incrementDocIndex()
        // The subclass decides whether the new index still has a document to check.
        checkNextDocIfNeeded()
    }

    protected fun incrementDocIndex() {
        currentDocIndex++
    }

    fun isChecking(): Boolean {
        // Returns true only while the flow holds an answer with status 0, such as the initial one.
        // The object emitted on start carries 2, and finished answers carry 1 or -1.
        return answerFlow.value.status == 0
    }
}
