/*
 * Gives access to the OSAGO insurance endpoints through one lazily built Retrofit client, with
 * 150-second timeouts, callbacks on the main thread and Gson configured by JsonConfig. Each fetch
 * function fills a SignedRequest with its fields and copies the same signed fields into an ordered
 * map. It then hands both to signRequest, which adds a fresh request id r and the optional
 * shortId. signRequest also computes key from the map with RphApi.signMap and attaches a nested
 * app block. Fields must reach the map before signRequest runs, because the key covers only what
 * the map holds. The returned Calls are not yet executed.
 */
package org.fenromex.utils.rest

import android.content.Context
import androidx.core.content.ContextCompat
import app.core.AppConfig
import app.GsonBuilderHelper as JsonConfig
import app.core.SignedRequest
import app.core.StringUtils
import okhttp3.OkHttpClient
import org.fenromex.data.items.ReceiptInfo
import org.fenromex.data.items.ServerAnswer
import org.fenromex.data.items.osago.calculation.PaymentResponse
import org.fenromex.data.items.osago.calculation.offer.OsagoOfferResponse
import org.fenromex.data.items.osago.doc.PaymentDocResponse
import org.fenromex.utils.helper.OsagoHelper
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import java.util.Formatter
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

object OsagoRetrofit {

    /**
     * Returns the id unchanged; fetchPayment and fetchPolicy route their id through it.
     */
    private fun normalizeId(id: String?): String? {
        return id
    }

    private var retrofit: Retrofit? = null

    /**
     * Only the first caller's context is used to build the client; contexts passed on later calls
     * are ignored.
     */
    private fun getRetrofit(ctx: Context): Retrofit {

        if (retrofit == null) {
            retrofit = createRetrofit(ctx, 150)
        }

        return retrofit!!
    }

    private fun createRetrofit(ctx: Context, timeoutSeconds: Int): Retrofit {

        val timeoutSecondsLong = timeoutSeconds.toLong()

        //создаём http клиент
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(timeoutSecondsLong, TimeUnit.SECONDS)
            .readTimeout(timeoutSecondsLong, TimeUnit.SECONDS)
            .build()

        val appCfg = AppConfig.getInstance(ctx)
        // On the fines server's host (the default) the setting's scheme and host, as RphApi gives them.
        val osagoUrl = if (appCfg.osagoRequest == RphApi.formatUrl(ctx, "%s")) RphApi.formatUrl(ctx, "https://%s/")
            else Formatter().format("https://%s/", appCfg.osagoRequest).toString()

        //создаём retrofit
        val retro = Retrofit.Builder()
            .baseUrl(osagoUrl)
            .client(okHttpClient)
            // Callbacks set live data: delivered on the main thread, also where Retrofit does not detect Android.
            .callbackExecutor(ContextCompat.getMainExecutor(ctx))
            .addConverterFactory(GsonConverterFactory.create(JsonConfig().setup().create()))
            .build();

        return retro
    }

    /**
     * getOffers and getProlongationOffers are declared to return a nullable Call, so callers of
     * fetchProlongationOffers must handle null.
     */
    interface OsagoRestApi {


        @POST("api/osago/v3/create.php")
        fun getOffers(@Body request: SignedRequest): Call<OsagoOfferResponse>?

        @POST("api/osago/v3/get-payments.php")
        fun getPayment(@Body request: SignedRequest): Call<PaymentDocResponse>

        @POST("api/osago/v3/get-payment-link.php")
        fun getPaymentLink(@Body request: SignedRequest): Call<PaymentResponse>

        @POST("api/osago/v3/get-policy.php")
        fun getPolicy(@Body request: SignedRequest): Call<ReceiptInfo>

        @POST("api/osago/v3/prolongation.php")
        fun getProlongationOffers(@Body request: SignedRequest): Call<OsagoOfferResponse>?

        @POST("api/osago/v3/save-insurance-end-date.php")
        fun saveInsuranceEndDate(@Body request: SignedRequest): Call<ServerAnswer>

        @POST("api/osago/v3/send-policy.php")
        fun sendPolicy(@Body request: SignedRequest): Call<ServerAnswer>
    }

    /**
     * The map starts empty, so the signature here covers only r and shortId.
     */
    fun fetchPayment(context: Context, id: String?): Call<PaymentDocResponse> {
        val finalId = normalizeId(id)

        val retro = getRetrofit(context)

        val service = retro.create(OsagoRestApi::class.java)

        val ff = SignedRequest()
        val map = LinkedHashMap<String, String?>()

        val f = signRequest(ff, map, finalId)

        return service.getPayment(f)
    }

    fun fetchPaymentLink(
        context: Context,
        offerId: String?,
        id: String?,
        code: String?
    ): Call<PaymentResponse> {

        val retro = getRetrofit(context)

        val service = retro.create(OsagoRestApi::class.java)

        val ff = SignedRequest()
        val map = LinkedHashMap<String, String?>()

        ff.put("offerId", offerId)
        map["offerId"] = offerId

        // smsCode is sent and signed only when a code is given; null or empty leaves it out of
        // both the body and the signature.
        if (!StringUtils.isEmpty(code)) {
            ff.put("smsCode", code)
            map["smsCode"] = code
        }

        val f = signRequest(ff, map, id)

        return service.getPaymentLink(f)
    }

    /**
     * orderId goes into the map even when null, so it always takes part in the signature.
     */
    fun fetchPolicy(context: Context, id: String?, orderId: String?): Call<ReceiptInfo> {
        val retro = getRetrofit(context)

        val service = retro.create(OsagoRestApi::class.java)

        val ff = SignedRequest()
        val map = LinkedHashMap<String, String?>()

        ff.put("orderId", orderId)
        map["orderId"] = orderId

        val s = signRequest(ff, map, normalizeId(id))

        return service.getPolicy(s)
    }

    /**
     * The fields come from the last saved calculation in OsagoHelper, not from parameters, so that
     * calculation must hold the prolongation data first.
     */
    fun fetchProlongationOffers(context: Context, id: String?): Call<OsagoOfferResponse>? {
        val retro = getRetrofit(context)

        val service = retro.create(OsagoRestApi::class.java)

        val ff = SignedRequest()

        val lastCalc = OsagoHelper.getInstance(context).getLastCalc()

        // Removes spaces, e.g. "AB 12 34" becomes "AB1234"; a null policy number stays null.
        val policyNumber = lastCalc.lastPolicyNumber?.replace(" ".toRegex(), "")
        ff.put("policyNumber", policyNumber)
        ff.put("phone", lastCalc.phone)
        ff.put("email", lastCalc.email)
        ff.put("insurerBirthdate", lastCalc.prolongationInsurerBirthday)

        val map = LinkedHashMap<String, String?>()

        map["policyNumber"] = policyNumber
        map["phone"] = lastCalc.phone
        map["email"] = lastCalc.email
        map["insurerBirthdate"] = lastCalc.prolongationInsurerBirthday

        val s = signRequest(ff, map, id)

        return service.getProlongationOffers(s)
    }

    /**
     * Mutates and returns the same ff. The map's insertion order is kept by LinkedHashMap and is
     * what signMap receives.
     */
    private fun signRequest(
        ff: SignedRequest,
        map: LinkedHashMap<String, String?>,
        id: String?
    ): SignedRequest {
        // A new request id per call means two identical requests still carry different keys.
        val rid = RphApi.generateRequestId()
        map["r"] = rid
        ff.put("r", rid)
        // A null id leaves shortId out of both the body and the map, as sendPolicy2 relies on.
        if (id != null) {
            ff.put("shortId", id)
            map["shortId"] = id
        }
        // The key is computed after r and shortId are added, so they are covered; key itself and
        // the app block are never put in the map, so they are not.
        val key = RphApi.signMap(map)
        ff.put("key", key)
        val app = SignedRequest()
        app.put("name", "android-penalty")
        app.put("version", "8.8.4")
        ff.putNested("app", app)
        return ff
    }

    /**
     * JvmStatic lets Java callers invoke this as a plain static method of OsagoRetrofit.
     */
    @JvmStatic
    fun saveInsuranceEndDate2(context: Context, sts: String?, date: String?, id: String?): Call<ServerAnswer> {
        val retro = getRetrofit(context)

        val service = retro.create(OsagoRestApi::class.java)

        val ff = SignedRequest()
        val map = LinkedHashMap<String, String?>()

        ff.put("sts", sts)
        ff.put("date", date)
        map["sts"] = sts
        map["date"] = date

        val f = signRequest(ff, map, id)

        return service.saveInsuranceEndDate(f)
    }

    /**
     * Passes null as the id, so this request carries no shortId.
     */
    fun sendPolicy2(context: Context, orderId: String?, email: String?): Call<ServerAnswer> {
        val retro = getRetrofit(context)

        val service = retro.create(OsagoRestApi::class.java)

        val ff = SignedRequest()
        val map = LinkedHashMap<String, String?>()

        ff.put("orderId", orderId)
        ff.put("email", email)
        map["orderId"] = orderId
        map["email"] = email

        val f = signRequest(ff, map, null)

        return service.sendPolicy(f)
    }

}
