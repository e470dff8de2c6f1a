/*
 * Keeps a list of auto services cached in SharedPreferences as JSON, refreshes it from a remote
 * endpoint, and publishes the state through a LiveData of AutoServicesAnswer: 2 means loading, 1
 * success and -1 error. The constructor restores the cached list. getOrCreateServicesLiveData,
 * which refreshIfStale calls, must run before getAutoServicesList or postErrorAnswer, because both
 * dereference the LiveData with !!. Fetches run in a supervised background scope, and when the
 * fetched list holds items the cache lacks, a "show_bubble" flag and an event are raised, but only
 * while the LiveData has no active observers.
 */
package org.fenromex.utils.helper

import android.content.Context
import android.content.SharedPreferences
import app.core.AppDispatchers
import app.core.ImageUtils as AppUtils
import app.core.AutoServiceChangedEvent as BubbleEvent
import app.core.DatabaseProvider
import app.core.StringUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import de.greenrobot.event.EventBus
import androidx.lifecycle.MutableLiveData
import org.fenromex.data.AutoServiceResponse
import org.fenromex.data.AutoServicesAnswer
import org.fenromex.data.ServiceItem
import org.fenromex.utils.rest.RphApi
import org.fenromex.utils.rest.SupportRetrofit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AutoServiceHelper private constructor(context: Context) {
    companion object : DatabaseProvider<AutoServiceHelper, Context>(::AutoServiceHelper)

    /**
     * Installed in the scope's context under the CoroutineExceptionHandler key, so any exception a
     * launched coroutine leaves uncaught becomes an error answer with httpError true.
     */
    private inner class ExceptionHandler(
        private val context: Context,
    ) : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(
            coroutineContext: CoroutineContext,
            exception: Throwable,
        ) {
            postErrorAnswer(context, true)
        }
    }

    private val exceptionHandler = ExceptionHandler(context)
    /**
     * The SupervisorJob keeps one failed fetch from cancelling the scope, so later launches still
     * run.
     */
    private val scope = CoroutineScope(AppDispatchers.backgroundDispatcher + SupervisorJob() + exceptionHandler)

    val preferences: SharedPreferences =
        context.getSharedPreferences("auto_services", Context.MODE_PRIVATE)
    var services: ArrayList<ServiceItem>?
    var servicesLiveData: MutableLiveData<AutoServicesAnswer>? = null
        private set

    init {
        val servicesInfo = preferences.getString("services_last_info", "")
        val gson = Gson()
        val type = object : TypeToken<List<ServiceItem>>() {}.type
        try {
            // The cast expects Gson to build an ArrayList for the List type; a parse failure or a
            // failed cast both land in the catch.
            services = gson.fromJson<List<ServiceItem>>(servicesInfo, type) as ArrayList<ServiceItem>?
        } catch (e: Exception) {
            services = null
            // Dropping the unreadable JSON stops the same failure on the next construction.
            clearSavedServices()
        }
    }

    /**
     * Only the list is removed; "services_last_time" and the in-memory list stay as they are, so
     * refreshIfStale does not fetch again until a day has passed.
     */
    fun clearSavedServices() {
        preferences
            .edit()
            .remove("services_last_info")
            .apply()
    }

    fun refreshIfStale(context: Context) {
        getOrCreateServicesLiveData() // Initialize LiveData
        // 86_400_000 ms is 24 hours. Because of abs, a saved time more than a day in the future
        // also counts as stale. A time that was never saved reads as 0, so the first call fetches.
        if (Math.abs(System.currentTimeMillis() - preferences.getLong("services_last_time", 0)) >
            86_400_000L
        ) {
            // if data loaded more than 1 day ago - load data again
            getAutoServicesList(context, true)
        }
    }

    fun getAutoServicesList(
        context: Context,
        forceLoad: Boolean,
    ) {
        // A call is skipped only while the current state is loading (status 2) and forceLoad is
        // false; a success or error state never blocks a new load.
        if (servicesLiveData?.value != null &&
            (
                servicesLiveData!!.value!! as AutoServicesAnswer
                ).status == 2 &&
            !forceLoad
        ) {
            return
        }
        servicesLiveData!!.postValue(AutoServicesAnswer(null, 2, ""))
        scope.launch {
            val deviceId = RphApi.getShortDeviceId(context)
            // With no device id there is no network call; the error is reported with httpError
            // true.
            if (StringUtils.isEmpty(deviceId)) {
                postErrorAnswer(context, true)
            } else {
                SupportRetrofit
                    .fetchFinesServices(deviceId)
                    .enqueue(object : Callback<AutoServiceResponse> {
                        override fun onFailure(
                            call: Call<AutoServiceResponse>,
                            t: Throwable,
                        ) {
                            // A transport failure reports with httpError false, unlike a bad or
                            // empty response.
                            postErrorAnswer(context, false)
                        }

                        override fun onResponse(
                            call: Call<AutoServiceResponse>,
                            response: Response<AutoServiceResponse>,
                        ) {
                            if (response.isSuccessful && response.body() != null) {
                                val servicesResponse = response.body()!!
                                // Any server status other than 1 becomes an empty list, which
                                // still overwrites the cache below.
                                var newServices: ArrayList<ServiceItem>? =
                                    if (servicesResponse.status == 1) {
                                        servicesResponse.services
                                    } else {
                                        ArrayList()
                                    }

                                try {
                                    // The bubble fires when the new list is non-empty and the
                                    // cache is empty or lacks at least one new item, as judged by
                                    // ServiceItem equality. For example, cache [A,B] with new
                                    // [B,C] fires because C is missing, while new [A] does not;
                                    // removals alone never fire.
                                    if (services.isNullOrEmpty() &&
                                        !newServices.isNullOrEmpty()
                                    ) {
                                        notifyBubbleAvailable()
                                    } else if (!newServices.isNullOrEmpty()) {
                                        if (services.isNullOrEmpty()) {
                                            notifyBubbleAvailable()
                                        } else {
                                            if (!services!!.containsAll(newServices!!)) {
                                                notifyBubbleAvailable()
                                            }
                                        }
                                    }
                                } catch (e: java.lang.Exception) {
                                    e.printStackTrace()
                                }

                                services = newServices
                                // Persists the list, or removes the stored key when newServices is
                                // null.
                                saveServices(services)
                                servicesLiveData!!.postValue(
                                    AutoServicesAnswer(
                                        servicesResponse,
                                        1,
                                        "",
                                    ),
                                )
                                // The time is saved only on success, so after a failure the next
                                // refreshIfStale tries again.
                                preferences
                                    .edit()
                                    .putLong(
                                        "services_last_time",
                                        System.currentTimeMillis(),
                                    ).apply()
                            } else {
                                // This covers a non-2xx response or a missing body.
                                postErrorAnswer(context, true)
                            }
                        }
                    })
            }
        }
    }

    fun getOrCreateServicesLiveData(): MutableLiveData<AutoServicesAnswer> {
        if (servicesLiveData == null) {
            servicesLiveData = MutableLiveData<AutoServicesAnswer>()
        }
        return servicesLiveData!!
    }

    fun clearBubbleFlags() {
        preferences
            .edit()
            .putBoolean("show_bubble", false)
            .putBoolean("new_local_service", false)
            .apply()
    }

    /**
     * Both flags default to true, so before clearBubbleFlags first writes them this reports a
     * pending bubble.
     */
    fun hasPendingBubble(): Boolean =
        preferences.getBoolean("show_bubble", true) ||
            preferences.getBoolean("new_local_service", true)

    private fun postErrorAnswer(
        context: Context,
        httpError: Boolean,
    ) {
        // The status is -1; httpError selects which title getNetworkMistakeTitleFor returns.
        servicesLiveData!!.postValue(
            AutoServicesAnswer(
                null,
                -1,
                AppUtils.getNetworkMistakeTitleFor(context, httpError),
            ),
        )
    }

    /**
     * Notifies that bubble available. If the live data has active observers then do nothing.
     * If it is not active - we remember it in preferences and post a bubble event.
     */
    private fun notifyBubbleAvailable() {
        // If servicesLiveData is null, the safe call yields null rather than false, so neither the
        // flag nor the event is written.
        if (servicesLiveData?.hasActiveObservers() == false) {
            preferences
                .edit()
                .putBoolean("show_bubble", true)
                .apply()
            EventBus.getDefault().post(BubbleEvent())
        }
    }

    /**
     * Updates the in-memory list as well as the stored JSON, which is written with a plain Gson
     * and no exclusions.
     */
    fun saveServices(newServices: ArrayList<ServiceItem>?) {
        services = newServices
        if (newServices == null) {
            preferences
                .edit()
                .remove("services_last_info")
                .apply()
        } else {
            val gson = Gson()
            preferences
                .edit()
                .putString("services_last_info", gson.toJson(newServices))
                .apply()
        }
    }
}
