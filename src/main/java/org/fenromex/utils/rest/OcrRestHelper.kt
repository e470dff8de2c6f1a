/*
 * Two OCR calls that send a photo file to the server and get recognized document numbers back.
 * Each public method reads the file into a one-element Document list. Only if that succeeds does
 * it build a fresh Retrofit service and return an unstarted Call for the caller to execute or
 * enqueue.
 */
package org.fenromex.utils.rest

import android.content.Context
import android.util.Base64
import okhttp3.OkHttpClient
import org.fenromex.data.items.ocr.Document
import org.fenromex.data.items.ocr.StsOcrResult
import org.fenromex.data.items.ocr.VuOcrResult
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Document recognition on the app's own server (same host as the fines API): a photo of a
 * document goes up as a base64 JPEG, the numbers read from it come back.
 */
class OcrRestHelper {

    interface OcrRestApi {
        @POST("ocr/vu")
        fun recognizeLicense(@Body documents: List<Document>): Call<VuOcrResult>

        @POST("ocr/sts")
        fun recognizeSts(@Body documents: List<Document>): Call<StsOcrResult>
    }

    /**
     * Built anew on every call; nothing is cached between requests.
     */
    private fun api(context: Context): OcrRestApi {
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
        return Retrofit.Builder()
            .baseUrl(RphApi.formatBaseUrl(context, "https://%s/api/"))
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(OcrRestApi::class.java)
    }

    /** The photo's front side as the request wants it; null when the file cannot be read. */
    private fun documents(path: String?): List<Document>? {
        // A null or empty path, or a missing file, yields null, so the caller gets no Call.
        if (path.isNullOrEmpty()) return null
        val file = File(path)
        if (!file.exists()) return null
        return try {
            // The whole file is read into memory and encoded on one line; the side is always
            // "front".
            listOf(Document(Base64.encodeToString(file.readBytes(), Base64.NO_WRAP), "front"))
        } catch (e: Exception) {
            // A read failure is reported the same way as a missing file.
            null
        }
    }

    /** Reads the licence number off the photo at [path]. Null when the photo cannot be read. */
    fun recognizeLicense(context: Context, path: String?): Call<VuOcrResult>? =
        documents(path)?.let { api(context).recognizeLicense(it) }

    /** Reads the STS and plate numbers off the photo at [path]. Null when the photo cannot be read. */
    fun recognizeSts(context: Context, path: String?): Call<StsOcrResult>? =
        documents(path)?.let { api(context).recognizeSts(it) }
}
