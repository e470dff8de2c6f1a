/*
 * Builds the profile and auth HTTP calls for a Retrofit client. Each request method fills a
 * JsonParams body, adds the short id, gets the X-Auth key from that finished body through
 * RequestHelper, and returns a Call that has not run yet, so the caller chooses when and on which
 * thread to execute it. All methods share one lazily built Retrofit instance.
 */
package org.fenromex.data.profile

import android.content.Context
import app.core.BitmapUtils
import app.core.DateUtils
import app.GsonBuilderHelper
import app.JsonParams
import app.RequestHelper
import app.core.TextHelper
import okhttp3.OkHttpClient
import org.fenromex.utils.helper.ProfileHelper
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import java.io.File
import java.util.concurrent.TimeUnit

object ProfileHelperRetrofit {

    /**
     * Built once on first access and reused by every request. It has 90-second connect and read
     * timeouts, and the base URL can be overridden by the profile.api.base system property.
     */
    val restAdapter: Retrofit by lazy {
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(90, TimeUnit.SECONDS)
            .readTimeout(90, TimeUnit.SECONDS)
            .build()

        val gson = GsonBuilderHelper().setup().create()
        Retrofit.Builder()
            .baseUrl(System.getProperty("profile.api.base", "https://api.service.example/")!!)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }

    /**
     * Every endpoint takes the X-Auth key. The profile and logout calls also take the
     * Authorization token, which is passed through unchanged.
     */
    interface ProfileRestApi {

        @POST("/auth/users/")
        fun auth(@Header("X-Auth") key: String, @Body json: JsonParams): Call<AuthAnswer>

        @PATCH("/api/v1/profiles/")
        fun changeProfile(@Header("X-Auth") key: String, @Header("Authorization") token: String, @Body json: JsonParams): Call<ProfileAnswer>

        @POST("api/v1/profiles/")
        fun getProfileInfo(@Header("X-Auth") key: String, @Header("Authorization") token: String, @Body json: JsonParams): Call<ProfileAnswer>

        @POST("/auth/api-token/")
        fun getToken(@Header("X-Auth") key: String, @Body json: JsonParams): Call<TokenAnswer>

        @POST("/auth/logout/")
        fun logout(@Header("X-Auth") key: String, @Body json: JsonParams, @Header("Authorization") token: String): Call<AuthAnswer>
    }


    fun requestAuth(shortID: String, email: String): Call<AuthAnswer> {
        val json = JsonParams()
        json.put("email", email)
        RequestHelper.addShortId(json, shortID)

        // A fresh proxy is made on each call, but the Retrofit instance behind it is shared.
        val api = restAdapter.create(ProfileRestApi::class.java)
        // The key is taken from the body only after all of its fields have been added.
        val key = RequestHelper.getKey(json)
        return api.auth(key, json)
    }

    fun requestToken(
        shortId: String,
        email: String,
        otp: String,
    ): Call<TokenAnswer> {
        val json = JsonParams()
        // Spaces and underscores are stripped, so a masked input like "12 3_45" is sent as
        // "12345".
        val code = otp.replace(" ", "").replace("_", "")
        json.put("otp", code)
        json.put("email", email)
        RequestHelper.addShortId(json, shortId)

        val api = restAdapter.create(ProfileRestApi::class.java)
        val key = RequestHelper.getKey(json)
        return api.getToken(key, json)
    }

    fun requestProfileInfo(shortID: String, email: String, token: String): Call<ProfileAnswer> {
        val json = JsonParams()
        RequestHelper.addShortId(json, shortID)
        json.put("email", email)

        val api = restAdapter.create(ProfileRestApi::class.java)
        val key = RequestHelper.getKey(json)
        return api.getProfileInfo(key, token, json)
    }

    fun requestChangeProfile(
        context: Context,
        shortId: String,
        birthDate: String?,
        token: String,
        withImage: Boolean,
    ): Call<ProfileAnswer> {
        val json = JsonParams();
        // birth_date is sent only when a value is given, converted from the ru date form to ISO.
        if (!TextHelper.isBlank(birthDate))
            json.put("birth_date", DateUtils.ruDateToIso(birthDate))
        val file = ProfileHelper.getInstance(context).getProfileImageFile(context)
        // Null when no profile image file exists yet.
        val filePath = if (file.exists()) file.path else null

        // When withImage is set, an image field is always sent. It holds the picture encoded at
        // 400 by 400 with line breaks removed, or an empty string when there is no file or
        // encoding gives null.
        if (withImage) {
            val imageString = if (filePath != null) BitmapUtils.encode(filePath, 400, 400, false) else ""
            json.put("image", imageString?.replace("\n".toRegex(), "") ?: "")
        }
        RequestHelper.addShortId(json, shortId)

        val api = restAdapter.create(ProfileRestApi::class.java)
        val key = RequestHelper.getKey(json)
        return api.changeProfile(key, token, json)
    }

    fun requestLogout(
        shortID: String,
        token: String,
    ): Call<AuthAnswer> {

        val json = JsonParams()
        RequestHelper.addShortId(json, shortID)

        val api = restAdapter.create(ProfileRestApi::class.java)
        val key = RequestHelper.getKey(json)
        return api.logout(key, json, token)
    }

    /**
     * True only for 424 and 441; every other status, success codes included, gives false.
     */
    fun isRetryStatus(status: Int): Boolean {
        return 424 == status || 441 == status
    }
}
