/*
 * Keeps one receipt answer in a StateFlow that the screen collects. load picks one of three
 * requests from the flags, resets the answer to loading, and enqueue writes the outcome when
 * Retrofit calls back. Only one request is held in call at a time, and a newer load cancels the
 * older one first. receiptFlow starts loading only once per model, so a recreated screen gets the
 * kept answer without a new request.
 */
package org.fenromex.data.model

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.core.AppDispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.fenromex.data.ReceiptAnswer
import org.fenromex.data.items.ReceiptInfo
import main.java.org.fenromex.utils.osago.insapp.api.data.policy.PolicyDocResponse
import org.fenromex.utils.rest.FinesApiRetrofit
import org.fenromex.utils.rest.InsappRetrofit
import org.fenromex.utils.rest.RphApi
import main.java.org.fenromex.utils.osago.OsagoRetrofit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Loads a payment receipt (a fine's receipt, an OSAGO policy, or a policy document as an image
 * file) and keeps the last answer across configuration changes. Answer status: 0 loading, 1
 * loaded (receiptInfo set), -1 failed (error set).
 */
class ReceiptModel(application: Application) : AndroidViewModel(application) {

    /**
     * Starts at loading (status 0) with no info and no error, so a collector always has a value
     * before any request answers.
     */
    private val answer = MutableStateFlow(ReceiptAnswer(null, 0, null))
    val receiptAnswer: StateFlow<ReceiptAnswer> = answer.asStateFlow()

    /**
     * The request last handed to enqueue, kept so it can be cancelled; typed Call<*> because the
     * three requests return different bodies.
     */
    private var call: Call<*>? = null
    /**
     * Set by the first receiptFlow call, so later calls, e.g. after a rotation, return the same
     * flow without loading again.
     */
    private var started = false

    /** The answers for the receipt of [id]; the first call starts loading it. */
    fun receiptFlow(id: String, isFine: Boolean, isImageFile: Boolean): StateFlow<ReceiptAnswer> {
        if (!started) {
            started = true
            load(false, id, isFine, isImageFile)
        }
        return receiptAnswer
    }

    fun loadFineReceipt(reload: Boolean, id: String) = load(reload, id, true, false)

    fun loadImageReceipt(reload: Boolean, id: String) = load(reload, id, false, true)

    fun loadInsuranceReceipt(reload: Boolean, id: String) = load(reload, id, false, false)

    /** Drops the request under way; with [cancel] it is cancelled too. */
    fun release(cancel: Boolean) {
        // Without cancel the request keeps running and its answer still reaches the flow; only the
        // reference needed for a later cancel is dropped.
        if (cancel) call?.cancel()
        call = null
    }

    private fun load(reload: Boolean, id: String, isFine: Boolean, isImageFile: Boolean) {
        // A loaded answer is kept unless a reload is asked for.
        if (!reload && answer.value.status == 1) return
        // A load that is running (status 0) or has failed (-1) is restarted; the previous call is
        // cancelled, and onFailure skips cancelled calls, so it cannot report over the new load.
        call?.cancel()
        answer.value = ReceiptAnswer(null, 0, null)
        val context = getApplication<Application>()
        try {
            // A fine's body is used as it is; an image file comes from the policy documents and is
            // converted by toReceiptInfo; every other case is an OSAGO policy.
            when {
                isFine -> enqueue(FinesApiRetrofit.requestReceipt(context, id)) { it }
                isImageFile -> enqueue(InsappRetrofit.fetchOsagoDocuments(id)) { toReceiptInfo(it) }
                // The device's short id is obtained off the main thread, as OsagoPayViewModel does; [id] is the order.
                else -> viewModelScope.launch {
                    try {
                        // This catch runs inside the coroutine, because the outer try has already
                        // returned by the time the short id is fetched.
                        val shortId = withContext(AppDispatchers.backgroundDispatcher) { RphApi.getShortIdOrMakeException(context) }
                        enqueue(OsagoRetrofit.fetchPolicy(context, shortId, id)) { it }
                    } catch (e: Exception) {
                        answer.value = ReceiptAnswer(null, -1, e.message)
                    }
                }
            }
        } catch (e: Exception) {
            // An exception thrown while a request is built or enqueued becomes status -1 with the
            // exception's message, which may be null.
            answer.value = ReceiptAnswer(null, -1, e.message)
        }
    }

    private fun <T> enqueue(request: Call<T>, convert: (T) -> ReceiptInfo?) {
        // Stored before enqueue so that a following load or release can cancel this request.
        call = request
        request.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                val body = response.body()
                // A non-2xx reply, an empty body and a body that convert turns into null all end
                // the same way: status -1 with the HTTP reason phrase.
                val info = if (response.isSuccessful && body != null) convert(body) else null
                answer.value = if (info != null) {
                    ReceiptAnswer(info, 1, null)
                } else {
                    ReceiptAnswer(null, -1, response.message())
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                // Cancelled calls are ignored, so cancelling one for a new load does not turn the
                // new load's status 0 into -1.
                if (!call.isCanceled) answer.value = ReceiptAnswer(null, -1, t.message)
            }
        })
    }

    /** A policy document answer in the form of a receipt: its body is the file's content. */
    private fun toReceiptInfo(response: PolicyDocResponse): ReceiptInfo? {
        // With no value there is nothing to show; the null returned here becomes status -1 in
        // enqueue.
        val value = response.value ?: return null
        // E.g. result true with value.status "error" still gives status "ok", while result false
        // or null passes value.status through unchanged.
        return ReceiptInfo().apply {
            // A successful answer counts as a ready receipt.
            status = if (response.result == true) "ok" else value.status
            name = value.name
            extension = value.extension
            receipt_content = value.body
        }
    }
}
