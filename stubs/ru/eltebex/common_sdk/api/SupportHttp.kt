// A stand-in for the support SDK's network layer (the SDK is not served by any registry): plain HTTP requests
// to the support service's API (stubs/org/fenromex/stubserver/ChatServer.java in tests), made one at a time on a
// background thread, with the JSON answer or the failure handed back on the main thread.
package ru.eltebex.common_sdk.api

import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

internal object SupportHttp {

    private val executor = Executors.newSingleThreadExecutor { task ->
        Thread(task, "EltebexSdk").apply { isDaemon = true }
    }
    private val main = Handler(Looper.getMainLooper())

    /** base and path joined with one slash between them. */
    fun url(base: String, path: String): String = base.trimEnd('/') + "/" + path.trimStart('/')

    /** A GET of url with params in its query, or a POST of them as a form when post is true. */
    fun request(
        url: String,
        params: Map<String, String?>,
        post: Boolean,
        onAnswer: (JSONObject) -> Unit,
        onError: (Exception) -> Unit
    ) {
        executor.execute {
            try {
                val answer = call(url, encode(params), post)
                main.post { onAnswer(answer) }
            } catch (e: Exception) {
                main.post { onError(e) }
            }
        }
    }

    private fun encode(params: Map<String, String?>): String =
        params.filterValues { it != null }.entries.joinToString("&") { (name, value) ->
            URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8")
        }

    private fun call(url: String, form: String, post: Boolean): JSONObject {
        val connection = URL(if (post || form.isEmpty()) url else "$url?$form").openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            if (post) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
                connection.outputStream.use { it.write(form.toByteArray(Charsets.UTF_8)) }
            }
            val code = connection.responseCode
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            val text = stream?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
            if (code >= 400) {
                val error = runCatching { JSONObject(text).optString("error_text") }.getOrNull()
                throw IOException("HTTP $code: ${error ?: text}")
            }
            return JSONObject(text)
        } finally {
            connection.disconnect()
        }
    }
}
