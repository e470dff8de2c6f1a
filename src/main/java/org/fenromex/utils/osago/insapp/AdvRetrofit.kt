/*
 * Sends city-suggestion requests as JSON POST calls to osago/suggest-city. The first read of
 * retrofitWithHeaders builds the Retrofit instance and caches it in the object. Every later
 * request reuses that instance, with its OkHttp client, its 180-second connect and read timeouts,
 * and its header interceptor. suggestCity returns a Call that has not run yet, so the caller
 * decides whether to execute or enqueue it.
 */
package main.java.org.fenromex.utils.osago.insapp

import java.util.concurrent.TimeUnit

import app.JsonParams

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

object AdvRetrofit {

    interface AdvRestApi {
        @POST("osago/suggest-city")
        fun getSuggestCity(@Body suggests: JsonParams): Call<ResponseBody>
    }

    private var retrofit: Retrofit? = null


    private fun createRetrofit(): Retrofit {

        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(180, TimeUnit.SECONDS)
            .readTimeout(180, TimeUnit.SECONDS)
            .addInterceptor(JsonHeaderInterceptor())
            .build()

        /* Creating the Retrofit instance */
        return Retrofit.Builder()
            .baseUrl("https://suggest-api.example/")
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Uses header(), which replaces any existing Content-Type, so every outgoing request is sent
     * as application/json.
     */
    private class JsonHeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
            val original = chain.request()

            val request: Request = original.newBuilder()
                .header("Content-Type", "application/json")
                .build()

            return chain.proceed(request)

        }
    }

    /**
     * On first access retrofit is still null, so createRetrofit runs. Later accesses return the
     * cached instance.
     */
    private val retrofitWithHeaders: Retrofit
        get() {

            if (retrofit == null) {
                retrofit = createRetrofit()
            }

            return retrofit!!
        }

    /**
     * The request body carries the input text plus empty latitude and longitude strings. A new
     * AdvRestApi proxy is created from the cached Retrofit on each call.
     */
    fun suggestCity(input: String): Call<ResponseBody> {
        val request = JsonParams().apply {
            addProperty("input", input)
            addProperty("last_latitude", "")
            addProperty("last_longitude", "")
        }
        return retrofitWithHeaders.create(AdvRestApi::class.java).getSuggestCity(request)
    }
}
