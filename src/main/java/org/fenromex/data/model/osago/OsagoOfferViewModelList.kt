/*
 * Tracks one insurance offer request per offer id in a LiveData list and updates each entry's
 * status and result as its network call ends. init builds the list once. restart then calls
 * requestOffer for entries that need fetching. Each request gets a device id on a background
 * dispatcher, then enqueues a Retrofit call whose callbacks update the entry, repost the list and
 * record a ServerError. finish reports the outcome at most once per restart, and cancelAll stops
 * pending calls. init must run first: finish, findAnswer and requestOffer dereference the list
 * with !!.
 */
package org.fenromex.data.model.osago

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.core.AppDispatchers
import app.core.ArticleStorage
import app.core.ImageUtils
import androidx.lifecycle.MutableLiveData
import com.appsflyer.AppsFlyerLib
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.fenromex.MyApplication
import org.fenromex.R
import main.java.org.fenromex.utils.osago.calculation.CalculationRequest
import org.fenromex.data.items.osago.calculation.offer.OsagoOfferAnswer
import org.fenromex.data.items.osago.calculation.offer.OsagoOfferResponse
import org.fenromex.data.result.ServerError
import org.fenromex.utils.helper.OsagoHelper
import org.fenromex.utils.rest.HttpHelper
import main.java.org.fenromex.utils.osago.OsagoRetrofit
import org.fenromex.utils.rest.RphApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlin.math.abs

class OsagoOfferViewModelList(application: Application) : AndroidViewModel(application) {
    /**
     * Stays null until init runs. Entries are changed in place through update, and the same list
     * is then reposted so observers see the change.
     */
    private var offersLiveData: MutableLiveData<ArrayList<OsagoOfferAnswer>>? = null

    private var startTime: Long = 0
    /**
     * Holds one error for the whole batch. onRequestFailed writes -111 over anything. It writes
     * -112 only if there is no -111 yet. A server-reported error never replaces -111 or -112.
     */
    var error: ServerError? = null

    lateinit var osagoHelper: OsagoHelper
    private var request: CalculationRequest? = null

    /**
     * Set by cancelAll and never cleared. It makes onRequestFailed ignore the onFailure callbacks
     * that cancelled calls produce.
     */
    private var cancelled = false
    /**
     * Lets finish report only once until restart sets it again.
     */
    private var canFinish = true

    /**
     * Calls in flight, kept so cancelAll can reach them. A call is added before it is enqueued and
     * removed when it completes or fails.
     */
    private val calls = ArrayList<Call<OsagoOfferResponse>>()

    private var eventName = "ОСАГО/Подробный расчёт/Доп. данные/Запрос страховок/"
    private var osagoType = 1

    /**
     * Runs only the first time. Later calls return the existing LiveData and ignore their
     * arguments. The ids come from a set, so there are no duplicate entries. An empty set gives an
     * empty list.
     */
    fun init(
        offerIdList: HashSet<String>, osagoType: Int
    ): MutableLiveData<ArrayList<OsagoOfferAnswer>>? {
        if (offersLiveData == null) {
            this.osagoType = osagoType
            osagoHelper = OsagoHelper.getInstance(getApplication())
            request = osagoHelper.getLastCalc()
            offersLiveData = MutableLiveData<ArrayList<OsagoOfferAnswer>>()
            val list = ArrayList<OsagoOfferAnswer>()
            for (curOffer in offerIdList) {
                // status 0 - not started, 2 - loading, 1 - loaded, -1 - failed
                list.add(OsagoOfferAnswer(curOffer, null, 0, null, false))
            }
            // setValue is synchronous, so the list is readable right after init returns. It must
            // be called on the main thread.
            offersLiveData!!.value = list

            eventName = ArticleStorage.getOsagoTypeOfferRequestEventName(osagoType)
        }
        return offersLiveData
    }

    override fun onCleared() {
        super.onCleared()
        ArticleStorage.reportOsagoInguruOffers(countOffersWithResults())
    }

    /**
     * Counts loaded entries that hold at least one offer. Example: loaded with 2 offers, loaded
     * with 0 offers, and failed gives 1.
     */
    private fun countOffersWithResults(): Int {
        val list =
            offersLiveData!!.value as ArrayList<OsagoOfferAnswer>
        var i = 0
        for (a in list) {
            if (a.status == 1 && a.osagoOfferResponse != null) {
                if (a.osagoOfferResponse!!.offers != null && a.osagoOfferResponse!!.offers!!.size > 0
                ) {
                    i++
                }
            }
        }
        return i
    }

    // true while the list is not created yet or some offer is not started or still loading
    fun isAllLoaded(): Boolean {
        val list = offersLiveData?.value ?: return true
        for (a in list) {
            if (a.status == 0 ||
                a.status == 2
            ) {
                return true
            }
        }
        return false
    }

    /**
     * countOk and countErr are counted on their own, so one response with both offers and errors
     * adds to both. Failed entries add to neither.
     */
    fun finish(finishedByUser: Boolean) {
        if (canFinish) {
            canFinish = false
            val list = offersLiveData!!.value as ArrayList<OsagoOfferAnswer>
            var countOk = 0
            var countErr = 0
            for (a in list) {
                if (a.status == 1 && a.osagoOfferResponse != null) {
                    if (a.osagoOfferResponse!!.offers != null && a.osagoOfferResponse!!.offers!!.size
                        > 0
                    ) {
                        countOk++
                    }
                    if (a.osagoOfferResponse!!.errors != null && a.osagoOfferResponse!!.errors!!.size
                        > 0
                    ) {
                        countErr++
                    }
                }
            }
            if (countOk > 0 || countErr > 0) {
                ArticleStorage.reportOsagoProlongationOffers(
                    getApplication<Application>(),
                    countOk, countErr, false, finishedByUser, osagoType
                )
            }
            if (error == null) {
                // Integer division truncates the time: 2500 ms reports as 2 seconds.
                val len = System.currentTimeMillis() - startTime
                ArticleStorage.reportOsagoSuccess(
                    getApplication<Application>(),
                    countErr + countOk, abs(len / 1000), osagoType
                )
            } else {
                ArticleStorage.reportRequestErrorPlain(
                    eventName, error!!.code,
                    error!!.message
                )
            }
            if (countOk > 0) {
                AppsFlyerLib.getInstance()
                    .logEvent(getApplication<Application>(), "full/finalOffers", null)
            } else {
                AppsFlyerLib.getInstance()
                    .logEvent(getApplication<Application>(), "full/noFinalOffers", null)
            }
            osagoHelper.saveCalculationCheck(osagoType)
        }
    }

    /**
     * Restarts the timer and re-arms finish. Because && binds tighter than ||, entries with status
     * 0 are always requested, and failed ones only when restartFailed is set. Entries that are
     * loading or loaded are skipped.
     */
    fun restart(restartFailed: Boolean) {
        startTime = System.currentTimeMillis()
        canFinish = true
        ArticleStorage.reportRequest(eventName)
        val list = offersLiveData?.value as ArrayList<OsagoOfferAnswer>?
        if (list != null) {
            for (a in list) {
                if (a.status == 0 ||
                    a.status == -1 && restartFailed
                ) {
                    requestOffer(a.offerId)
                }
            }
        }
    }

    /**
     * Ignores unknown ids and entries already loading. The status is set to 2 before the coroutine
     * starts, so a repeated call in the meantime does nothing.
     */
    fun requestOffer(offerId: String) {
        val ans = findAnswer(offerId)
        if (ans != null && ans.status != 2) {
            ans.update(null, 2, "")
            viewModelScope.launch {
                try {
                    // If getting the id throws RequestException, the catch below marks the entry
                    // failed with a false flag.
                    val shortDeviceID = withContext(AppDispatchers.backgroundDispatcher) {
                        RphApi.getShortIdOrMakeException(getApplication<Application>())
                    }
                    // Each offer asks its own insurer; "-1" is the prolongation form's one request,
                    // and osago type 2 is an extension order's.
                    val hashes: HashSet<String> = HashSet()
                    hashes.add(offerId)
                    // A null call is handled below as a failure with a true flag.
                    val offerCall: Call<OsagoOfferResponse>? = if (offerId == "-1")
                        OsagoRetrofit.fetchProlongationOffers(
                            getApplication<Application>(),
                            shortDeviceID
                        ) else OsagoRetrofit.fetchOffers(
                            getApplication<Application>(), request!!, hashes, false, shortDeviceID, osagoType == 2
                        )
                    if (offerCall != null) {
                        // Registered before enqueue so that cancelAll can cancel it.
                        calls.add(offerCall)
                    }
                    if (offerCall != null) {
                        offerCall.enqueue(object : Callback<OsagoOfferResponse> {
                            override fun onResponse(
                                call: Call<OsagoOfferResponse>,
                                response: Response<OsagoOfferResponse>
                            ) {
                                val resp: OsagoOfferResponse? = response.body()
                                if (resp != null && response.isSuccessful) {
                                    // A non-ok status still marks the entry loaded with its
                                    // response. The error text is only recorded.
                                    if (resp.status != "ok") {
                                        if (error != null && (error!!.code == -111 || error!!.code == -112)) {
                                            // keep the network error already reported
                                        } else {
                                            error = ServerError(
                                                resp.error_code,
                                                resp.error_text
                                            )
                                        }
                                    }
                                    ans.update(resp, 1, null)
                                    // postValue may be called from any thread, and it re-notifies
                                    // observers with the same list instance.
                                    offersLiveData!!.postValue(offersLiveData!!.value)
                                    removeCall(offerCall)
                                } else {
                                    // A null body or non-2xx response passes true. A transport
                                    // failure below passes false.
                                    onRequestFailed(true, ans, offerCall)
                                }
                            }

                            override fun onFailure(call: Call<OsagoOfferResponse>, t: Throwable) {
                                onRequestFailed(false, ans, offerCall)
                            }
                        })
                    } else {
                        onRequestFailed(true, ans, null)
                    }
                } catch (e: HttpHelper.RequestException) {
                    onRequestFailed(false, ans, null)
                }
            }
        }
    }

    fun removeCall(call: Call<OsagoOfferResponse>?) {
        if (call != null) {
            calls.remove(call)
        }
    }

    /**
     * The flag is set before cancelling, so the onFailure callbacks that follow are ignored.
     * Cancelled calls stay in calls.
     */
    fun cancelAll() {
        cancelled = true
        for (c in calls) {
            if (!c.isCanceled) {
                c.cancel()
            }
        }
    }

    /**
     * Marks the entry failed with the title from ImageUtils. It picks code -111 when that title
     * equals NetworkMistakeTitleNet, and -112 otherwise. Example: a -112 failure followed by a
     * -111 one ends as -111, but the reverse stays -111.
     */
    fun onRequestFailed(
        networkError: Boolean,
        ans: OsagoOfferAnswer,
        call: Call<OsagoOfferResponse>?
    ) {
        if (!cancelled) {
            ans.update(
                null, -1,
                ImageUtils.getNetworkMistakeTitleFor(getApplication<Application>(), networkError)
            )
            if (getApplication<MyApplication>().getString(R.string.NetworkMistakeTitleNet) == ans.error) {
                error = ServerError(
                    -111,
                    getApplication<MyApplication>().getString(
                        R.string.NetworkMistakeDescFormatTwoParts, ans.error,
                        getApplication<MyApplication>().getString(R.string.NetworkMistakeDescNet)
                    )
                )
            } else {
                if (error == null || error!!.code != -111) {
                    error = ServerError(
                        -112,
                        getApplication<MyApplication>().getString(
                            R.string.NetworkMistakeDescFormatTwoParts, ans.error,
                            getApplication<MyApplication>().getString(R.string.NetworkMistakeDescCommon)
                        )
                    )
                }
            }
            offersLiveData!!.postValue(offersLiveData!!.value)
            removeCall(call)
        }
    }

    /**
     * Linear search by id. Returns null when there is no match.
     */
    fun findAnswer(offerId: String): OsagoOfferAnswer? {
        val list = offersLiveData!!.value
        for (ans in list!!) {
            if (offerId == ans.offerId) {
                return ans
            }
        }
        return null
    }

    companion object {
        const val MAX_COUNT = 8
    }
}
