/*
 * Builds the policy requests as Retrofit Calls that have not run yet. searchPolicies and
 * fetchPolicyPdf each create a PolicyRestApi proxy from one Retrofit instance, which is built on
 * first use on RphApi's server setting plus "/api/". The caller executes or enqueues the Call, and
 * an enqueued callback runs on the main thread through the callback executor.
 */
package org.fenromex.utils.rest

import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Query
import java.util.concurrent.TimeUnit

/**
 * Policy look-ups on the app's own server (same host as the fines API): the policies found by the
 * car and driver documents, and the policies bought through the agent with their PDF links. Both
 * answer raw JSON ("status", "policies" / "error_code", "error_text") that the callers parse.
 */
object PolicyRetrofit {

    /**
     * Null until the first getRetrofit call, and read or set only inside that synchronized method,
     * so concurrent first calls still build a single instance.
     */
    private var retrofit: Retrofit? = null

    /** Built once, with 60-second timeouts. */
    @Synchronized
    private fun getRetrofit(): Retrofit {
        if (retrofit == null) {
            val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build()
            // No converter factory is added, so the interface methods return the raw ResponseBody
            // that Retrofit hands over without parsing; a typed return type would have no
            // converter.
            retrofit = Retrofit.Builder()
                .baseUrl(RphApi.formatBaseUrl(null, "https://%s/api/"))
                .client(okHttpClient)
                // Callbacks set live data: delivered on the main thread, also where Retrofit does not detect Android.
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .build()
        }
        return retrofit!!
    }

    interface PolicyRestApi {
        /**
         * Paths are relative, so they resolve under the base URL's "/api/", giving
         * "<base>/api/osago/v3/search-policies.php".
         */
        @GET("osago/v3/search-policies.php")
        fun searchPolicies(
            @Query("short_id") shortId: String?,
            @Query("sts") sts: String?,
            @Query("vu") vu: String?,
            @Query("no_limit") noLimit: Int,
            @Query("rewrite") rewrite: Int
        ): Call<ResponseBody>

        @GET("osago/v3/get-agent-policies.php")
        fun getPolicyPdf(@Query("short_id") shortId: String?): Call<ResponseBody>
    }

    /**
     * A new proxy is made on every call; Retrofit caches the parsed method metadata, so only the
     * proxy itself is rebuilt.
     */
    private fun api(): PolicyRestApi = getRetrofit().create(PolicyRestApi::class.java)

    /** Policies found by the car's STS and, if given, the driver's licence. The Call has not run yet. */
    fun searchPolicies(token: String?, sts: String?, vu: String?, noLimit: Boolean, rewrite: Boolean): Call<ResponseBody> {
        // The server takes the flags as 0/1 query values: noLimit true and rewrite false send
        // no_limit=1&rewrite=0. Retrofit leaves out a null sts or vu instead of sending it empty.
        return api().searchPolicies(token, sts, vu, if (noLimit) 1 else 0, if (rewrite) 1 else 0)
    }

    /** Policies bought through the agent, each with its "pdfUrl". The Call has not run yet. */
    fun fetchPolicyPdf(shortDeviceId: String?): Call<ResponseBody> {
        return api().getPolicyPdf(shortDeviceId)
    }
}
