/*
 * Runs one tax-debt check at a time for a list of INNs and publishes its progress in a LiveData
 * that outlives screen recreation. fetch copies the INN list and sets the loading status. It then
 * calls requestTaxes for each INN in order in a background coroutine, stopping at the first error;
 * requestTaxes polls the server until it gets a result or an error. The job field lets a new fetch
 * cancel the running one, and refresh does nothing until loadTaxis has created the LiveData.
 */
package core

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.core.AppDispatchers
import app.core.ArticleStorage as AnalyticsHelper
import app.core.FinesHelper
import app.core.JsonMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.fenromex.R
import org.fenromex.data.ErrorInfo
import org.fenromex.data.items.doc_info.DocInfo
import org.fenromex.data.items.doc_info.DocInfoFinesList
import org.fenromex.data.items.fine.MyFineInfo
import org.fenromex.data.model.TaxisAnswer
import org.fenromex.utils.db.DatabaseHelper
import org.fenromex.utils.db.Inn
import org.fenromex.utils.rest.HttpHelper
import org.fenromex.utils.rest.RphApi
import org.json.JSONException

/**
 * Loads the tax debts of the given INNs from the server, one request per INN, into one answer:
 * status 2 while loading, 1 with one list per INN (document type "3"), -1 with the first error.
 * After a load each INN's stored unpaid count and check time are updated.
 */
class TaxisViewModel(application: Application) : AndroidViewModel(application) {

    private var taxisData: MutableLiveData<TaxisAnswer>? = null
    private var inns: ArrayList<Inn> = arrayListOf()
    private var job: Job? = null

    /**
     * The first call starts the load; later calls (after recreation) return the same data.
     */
    fun loadTaxis(innList: ArrayList<Inn>): LiveData<TaxisAnswer>? {
        if (taxisData == null) {
            taxisData = MutableLiveData()
            inns = innList
            fetch()
        }
        return taxisData
    }

    fun updateInns(innList: ArrayList<Inn>) {
        // Only the next fetch uses the new list; a load in progress keeps the copy it made.
        inns = innList
    }

    /**
     * Loads again; without force a load in progress is kept.
     */
    fun refresh(force: Boolean) {
        if (taxisData == null) return
        if (!force && job?.isActive == true) return
        fetch()
    }

    private fun fetch() {
        // Cancelling the previous job lets its polling stop at the next delay, which can be
        // cancelled.
        job?.cancel()
        val data = taxisData ?: return
        val innList = ArrayList(inns)
        // setValue runs on the calling thread, which LiveData requires to be the main thread; the
        // coroutine later uses postValue instead.
        data.value = TaxisAnswer(null, STATUS_LOADING)
        AnalyticsHelper.reportTaxCheckStarted()
        job = viewModelScope.launch(AppDispatchers.backgroundDispatcher) {
            val context = getApplication<Application>()
            val lists = ArrayList<DocInfoFinesList>()
            var error: ErrorInfo? = null
            for (inn in innList) {
                val list = DocInfoFinesList(DocInfo.DOC_TAXIS_TYPE, inn.number, inn.name, "", "", false)
                error = requestTaxes(list)
                // The first failing INN ends the loop; the lists already filled are not shown,
                // only the error.
                if (error != null) break
                lists.add(list)
            }
            // The count covers only the lists filled before any error: with three INNs where the
            // second fails, only the first list's fines are counted and reported.
            val count = lists.sumOf { it.fines.size }
            if (error != null) {
                AnalyticsHelper.reportTaxListError(error.code, error.text)
                AnalyticsHelper.reportTaxListChecked(count, true, error.code, error.text)
                data.postValue(TaxisAnswer(null, STATUS_ERROR, error))
            } else {
                val db = DatabaseHelper.getInstance(context)
                for (list in lists) {
                    // Only MyFineInfo entries marked not paid count toward the INN's stored unpaid
                    // number.
                    val unpaid = list.fines.count { it is MyFineInfo && it.isNotPaid }
                    db.updateInnStatusInBackground(list.number, unpaid)
                }
                AnalyticsHelper.reportTaxListChecked(count, false, -1, "")
                data.postValue(TaxisAnswer(lists, STATUS_LOADED))
            }
        }
    }

    /**
     * Requests the taxes of one INN into list, repeating while the server asks to wait (as the
     * fines lists do). Returns the error, or null when the list was filled.
     */
    private suspend fun requestTaxes(list: DocInfoFinesList): ErrorInfo? {
        val context = getApplication<Application>()
        // -1 means there is no async id yet; the first request is sent with it, and later ones
        // with the id the server returned.
        var asyncId = -1
        while (true) {
            val body = try {
                RphApi.requestTaxes(context, list.number, asyncId)
            } catch (e: HttpHelper.RequestException) {
                return ErrorInfo(e.code, context.getString(e.messageStringId, e.messageParameter))
            }
            try {
                val root = JsonMap(body)
                if ("ok" != root.getString("status")) {
                    val code = root.optInt("error_code", 0)
                    return ErrorInfo(code, FinesHelper.getErrorText(context, code, root))
                }
                val newAsyncId = root.optInt("async_id", -1)
                val wait = root.optInt("wait", -1)
                // An async_id or a wait in the answer means the result is not ready. Each such
                // answer counts one check on the list, and once the list allows no more repeats
                // the loop ends with an error.
                if (newAsyncId != -1 || wait != -1) {
                    list.addCountCheck()
                    if (!list.isMayRepeat) {
                        return ErrorInfo(-17, context.getString(R.string.CommonServerErrorFormat, -17))
                    }
                    if (newAsyncId != -1) asyncId = newAsyncId
                    // wait is in seconds, and a negative or missing value gives no pause: wait 3
                    // sleeps 3000 ms, while async_id alone retries at once.
                    delay(maxOf(wait, 0) * 1000L)
                    continue
                }
                val fines = ArrayList<MyFineInfo>()
                val count = root.getInt("count")
                if (count > 0) {
                    val finesArray = root.getJSONArray("fines")
                    val statuses = root.optJSONObject("statuses")
                    for (i in 0 until count) {
                        val fine = MyFineInfo(finesArray.getJsonMap(i), statuses, root.optString("payer", ""))
                        fine.setDocInfo(list)
                        fines.add(fine)
                    }
                }
                list.fines = fines
                return null
            } catch (e: JSONException) {
                // A JSONException from reading the answer ends the request with this error instead
                // of escaping the coroutine.
                return ErrorInfo(-14, context.getString(R.string.bad_json_format))
            }
        }
    }

    companion object {
        const val STATUS_ERROR = -1
        const val STATUS_LOADED = 1
        const val STATUS_LOADING = 2
    }
}
