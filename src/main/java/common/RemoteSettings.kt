/*
 * Reads boolean flags from a JSON settings string kept in shared preferences. The string is parsed
 * once, and the parsed object is reused for every later call until clearMemoryCache drops it.
 */
package common

import android.content.Context
import org.json.JSONObject

/**
 * Flags from the app's settings that the server sends (stored by app.core.SharingDataStore as
 * "dataJSON" in the "SharingData" preferences). The parsed settings are kept in memory until
 * [clearMemoryCache].
 */
object RemoteSettings {

    /**
     * Volatile, so a value set or cleared on one thread is seen by reads on others.
     */
    @Volatile
    private var cached: JSONObject? = null

    private fun settings(context: Context): JSONObject {
        cached?.let { return it }
        val json = context.getSharedPreferences("SharingData", Context.MODE_PRIVATE)
            .getString("dataJSON", "")
        val parsed = try {
            // A missing, empty or malformed string gives an empty object, so every flag falls back
            // to its default.
            if (json.isNullOrEmpty()) JSONObject() else JSONObject(json)
        } catch (e: Exception) {
            JSONObject()
        }
        // Cached even when empty, so settings stored later are picked up only after
        // clearMemoryCache.
        cached = parsed
        return parsed
    }

    /** True when the server turns off the in-app request to rate the app. */
    @JvmStatic
    fun isDisableRateApp(context: Context): Boolean {
        return settings(context).optBoolean("disableRateApp", false)
    }

    /** Whether the documents home shows the counts and time of the last fines check (default on). */
    @JvmStatic
    fun isShowLastCheckFineInfo(context: Context): Boolean {
        return settings(context).optBoolean("showLastCheckFineInfo", true)
    }

    /** Drops the parsed settings, so the next read takes the stored ones again. */
    @JvmStatic
    fun clearMemoryCache() {
        cached = null
    }
}
