/*
 * Caches a list of auto services fetched from a server URL, persisting it in private preferences
 * with the time of the last successful fetch. The constructor restores the list, and
 * refreshIfStale creates the LiveData and starts a fetch when the stamp is over a day old.
 * fetchServices publishes an answer with status 2, then a ServicesFetcher thread resolves the URL
 * and enqueues a Retrofit call. Its ServicesCallback stores the list, publishes status 1 and
 * stamps the time, while any failure publishes status -1 with a message. ensureAnswerLiveData must
 * run before fetchServices, which dereferences answerLiveData.
 */
package main.java.org.fenromex.utils

import org.fenromex.utils.rest.SupportRetrofit
import org.fenromex.utils.rest.RphApi
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.fenromex.data.AutoServiceResponse
import org.fenromex.data.AutoServicesAnswer
import org.fenromex.data.ServiceItem
import common.NumberParser
import app.core.SingletonHolder
import app.core.StringUtils as TextUtils2
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlin.math.abs

class AutoServiceHelper private constructor(context: Context) {
  companion object : SingletonHolder<AutoServiceHelper, Context>(::AutoServiceHelper)

  class ServicesListType : TypeToken<List<ServiceItem>>()

  val prefs = context.getSharedPreferences("auto_services", Context.MODE_PRIVATE)
  var services: ArrayList<ServiceItem>? = null
  var answerLiveData: MutableLiveData<AutoServicesAnswer>? = null
    private set

  init {
    val saved = prefs.getString("services_last_info", "")
    try {
      services = Gson().fromJson(saved, ServicesListType().type)
    } catch (ex: Exception) {
      services = null
      clearCache()
    }
  }

  fun refreshIfStale(context: Context) {
    ensureAnswerLiveData()
    // 24 hours is 86,400,000 ms. A missing stamp reads as 0, so the first call always fetches, and
    // abs also refetches if the clock moved back by more than a day.
    if (abs(System.currentTimeMillis() - prefs.getLong("services_last_time", 0L)) > 24 * 60 * 60 * 1000) {
      fetchServices(context, forceFetch = true)
    }
  }

  fun clearCache() {
    prefs.edit().remove("services_last_info").apply()
  }

  fun fetchServices(context: Context, forceFetch: Boolean) {
    val current = answerLiveData?.value
    // While the published status is still 2 from an earlier start, a new fetch is skipped unless
    // forceFetch is true.
    if (current != null && current.status == 2) {
      if (!forceFetch) {
        return
      }
    }
    answerLiveData!!.value = AutoServicesAnswer(null, 2, "")
    Thread(ServicesFetcher(this, context)).start()
  }

  fun ensureAnswerLiveData(): MutableLiveData<AutoServicesAnswer>  {
    return if (answerLiveData == null) { MutableLiveData<AutoServicesAnswer>().also { answerLiveData = it } } else answerLiveData!!
  }

  /**
   * postValue is used because this runs on the worker thread as well as from Retrofit callbacks.
   */
  private fun postError(context: Context, isNetworkError: Boolean) {
    val str = NumberParser.getErrorMessage(context, isNetworkError)
    answerLiveData!!.postValue(AutoServicesAnswer(null, -1, str))
  }


  /**
   * A null list removes the stored JSON rather than saving anything.
   */
  fun saveServices(b1: ArrayList<ServiceItem>?) {
    services = b1
    if (b1 == null) {
      prefs.edit().remove("services_last_info").apply()
    } else {
      val json = Gson().toJson(b1)
      prefs.edit().putString("services_last_info", json).apply()
    }
  }

  class ServicesFetcher(private val helper: AutoServiceHelper,
                        private val context: Context): Runnable {
    class ServicesCallback(private val fetcher: ServicesFetcher): Callback<AutoServiceResponse> {
      override fun onFailure(call: Call<AutoServiceResponse>, t: Throwable) {
        fetcher.helper.postError(fetcher.context, false)
      }

      override fun onResponse(call: Call<AutoServiceResponse>, response: Response<AutoServiceResponse>) {
        val body = response.body()
        if (!response.isSuccessful || body == null) {
          fetcher.helper.postError(fetcher.context, true)
          return
        }
        // A body whose status is not 1 is cached as an empty list, and the timestamp is still
        // updated, so refreshIfStale waits another day before retrying.
        fetcher.helper.services = if (body.status != 1) {
          arrayListOf()
        } else {
          body.services
        }

        fetcher.helper.saveServices(fetcher.helper.services)
        fetcher.helper.answerLiveData!!.value = AutoServicesAnswer(body, 1, "")
        // Failure paths never reach this line, so after an error the old stamp stays and the next
        // refreshIfStale call retries.
        fetcher.helper.prefs.edit().putLong("services_last_time", System.currentTimeMillis()).apply()
      }

    }
    override fun run() {
      try {
        val url = RphApi.getAutoServicesUrl(context)
        if (TextUtils2.isEmpty(url)) {
          helper.postError(context, true)
        } else {
          val call: Call<AutoServiceResponse> = SupportRetrofit.getAutoServices(url)
          call.enqueue(ServicesCallback(this))
        }
      } catch (ex: Exception) {
        helper.postError(context, true)
      }
    }

  }

}
