/*
 * Bridges Retrofit's callback to LiveData: make builds the answer object from body, status and
 * text, and target receives it.
 */
package common

import androidx.lifecycle.MutableLiveData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Enqueues one of the older OSAGO calculator's requests: its answer is posted as make(body, 1, "") or, on a transport
 * error, make(null, -1, the error's text); a cancelled call posts nothing.
 */
fun <R, A> Call<R>.enqueueAnswer(target: MutableLiveData<A>, make: (R?, Int, String?) -> A) {
    enqueue(object : Callback<R> {
        override fun onResponse(call: Call<R>, response: Response<R>) {
            // Any HTTP response counts as status 1, including error codes, for which body() is
            // null.
            target.value = make(response.body(), 1, "")
        }

        override fun onFailure(call: Call<R>, t: Throwable) {
            if (!call.isCanceled) target.value = make(null, -1, t.message)
        }
    })
}
