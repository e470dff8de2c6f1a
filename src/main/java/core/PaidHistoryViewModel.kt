/*
 * Holds the loaded history in a MutableLiveData that outlives configuration changes. loadHistory
 * fills it either from the value already held or from a Retrofit request, and observers of
 * getHistoryData receive each result.
 */
package core

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import org.fenromex.data.items.HistoryFinesInfo
import org.fenromex.utils.rest.FinesApiRetrofit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The payment history of the device (paid fines), loaded from the fines server by the short
 * device id. A failed request posts null.
 */
class PaidHistoryViewModel(application: Application) : AndroidViewModel(application) {

    private val historyData = MutableLiveData<HistoryFinesInfo?>()

    fun getHistoryData(): LiveData<HistoryFinesInfo?> = historyData

    /**
     * Without forceRefresh a history already loaded is posted again instead of asking the
     * server. May be called from any thread.
     */
    fun loadHistory(deviceId: String, forceRefresh: Boolean) {
        val loaded = historyData.value
        // Reposting makes current observers receive the held history once more, as if it had just
        // been loaded.
        if (!forceRefresh && loaded != null) {
            historyData.postValue(loaded)
            return
        }
        FinesApiRetrofit.requestHistory(getApplication(), deviceId).enqueue(object : Callback<HistoryFinesInfo> {
            override fun onResponse(call: Call<HistoryFinesInfo>, response: Response<HistoryFinesInfo>) {
                // An HTTP error and a missing body both post null. A null value also means the
                // next non-forced call goes to the server again, because the check above finds
                // nothing loaded.
                historyData.postValue(if (response.isSuccessful) response.body() else null)
            }

            override fun onFailure(call: Call<HistoryFinesInfo>, t: Throwable) {
                historyData.postValue(null)
            }
        })
    }
}
