/*
 * Builds one lazily created Retrofit client, using OkHttp with 180-second connect and read
 * timeouts and Gson conversion, aimed at the partner application API. Three fetch functions each
 * get that client, create the service proxy and post a SignedRequest carrying ApiKey and
 * ApplicationId. Each returns a Call that has not run yet, so the caller must execute or enqueue
 * it and handle the response.
 */
package org.fenromex.utils.rest

import app.core.SignedRequest
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import main.java.org.fenromex.utils.osago.insapp.api.data.policy.PolicyDocResponse
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import java.util.concurrent.TimeUnit

object InsappRetrofit {

    /**
     * Cached client: null until the first fetch call, then reused by every later one.
     */
    private var retrofit: Retrofit? = null

    /**
     * Builds the client on first use only, so the base-URL property is read once and later changes
     * to it are ignored.
     */
    private fun getRetrofit(): Retrofit {

        if (retrofit == null) {
            retrofit = createRetrofit()
        }

        return retrofit!!
    }

    private fun createRetrofit(): Retrofit {
        //создаём http клиент
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(180, TimeUnit.SECONDS)
            .readTimeout(180, TimeUnit.SECONDS)
            .build()

        //создаём retrofit
        val retro = Retrofit.Builder()
            // The partner's address is one setting (insapp.api.base), its production host the default.
            .baseUrl(System.getProperty("insapp.api.base", "https://api.insapp.pro") + "/")
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build();

        return retro
    }

    /**
     * Paths are relative to the base URL; all three endpoints take the same body shape.
     */
    interface InsappRestApi {
        @POST("app/GetApplicationInfo")
        fun getApplicationInfo(@Body request: SignedRequest): Call<ResponseBody>

        @POST("app/GetOsagoPaymentStatus")
        fun getOsagoPaymentStatus(@Body request: SignedRequest): Call<ResponseBody>

        @POST("app/GetOsagoDocuments")
        fun getOsagoDocuments(@Body request: SignedRequest): Call<PolicyDocResponse>
    }

    /**
     * Returns the raw ResponseBody, so the caller parses the application info itself.
     */
    fun fetchApplicationInfo(applicationID : String): Call<ResponseBody> {
        val retro = getRetrofit()

        val service = retro.create(InsappRestApi::class.java)

        val ff = SignedRequest()
        ff.put("ApiKey", "YOUR_INSAPP_API_KEY")
        ff.put("ApplicationId", applicationID)

        return service.getApplicationInfo(ff)
    }

    fun fetchOsagoPaymentStatus(applicationID : String): Call<ResponseBody> {
        val retro = getRetrofit()

        val service = retro.create(InsappRestApi::class.java)

        val ff = SignedRequest()
        ff.put("ApiKey", "YOUR_INSAPP_API_KEY")
        ff.put("ApplicationId", applicationID)

        return service.getOsagoPaymentStatus(ff)
    }

    /**
     * Unlike the other two calls, this one has Gson decode the reply into PolicyDocResponse.
     */
    fun fetchOsagoDocuments(applicationID : String): Call<PolicyDocResponse> {
        val retro = getRetrofit()

        val service = retro.create(InsappRestApi::class.java)

        val ff = SignedRequest()
        ff.put("ApiKey", "YOUR_INSAPP_API_KEY")
        ff.put("ApplicationId", applicationID)

        return service.getOsagoDocuments(ff)
    }

}
