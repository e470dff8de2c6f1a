/*
 * Reads two flags of the older calculators from the app's default preferences file. Through its
 * companion, it also reads the profile token and refreshes the profile from the server.
 * loadSettings does the network work on a plain thread and always comes back to the main thread
 * through the callback, so callers can update the UI there whether or not anything loaded.
 */
package common

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import app.core.ApiResult
import org.fenromex.utils.helper.ProfileHelper

/**
 * App-wide settings kept in the default preferences file.
 */
class AppSettings(context: Context) {

    /**
     * packageName plus "_preferences" in private mode is the file Android's default shared
     * preferences use, so values stored through that default are read here.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    /**
     * Whether the older OSAGO calculator looks a car up through the insurance partner (insapp)
     * instead of its own server. Off until the setting is stored.
     */
    fun isInsappEnabled(): Boolean = prefs.getBoolean(KEY_INSAPP_ENABLED, false)

    /** Whether the older KASKO calculator lists its offers cheapest first. Off until the setting is stored. */
    fun isSortByPrice(): Boolean = prefs.getBoolean(KEY_SORT_BY_PRICE, false)

    companion object {
        /** The signed-in profile's token, empty when not signed in. */
        @JvmStatic
        fun getStoredToken(context: Context): String? = ProfileHelper.getInstance(context).getToken()

        /**
         * Loads the signed-in profile's data from the server in the background (only with a stored
         * mail), then calls [callback] on the main thread whatever the outcome.
         */
        @JvmStatic
        fun loadSettings(context: Context, callback: SettingsLoadCallback) {
            // Each call starts its own thread; none is kept or cancelled here.
            Thread {
                try {
                    val profileHelper = ProfileHelper.getInstance(context)
                    val mail = profileHelper.getProfile().mail
                    // Without a stored mail there is nothing to ask for, so the fetch is skipped
                    // and only the callback runs.
                    if (!mail.isNullOrBlank()) {
                        val result = profileHelper.fetchProfileInfo(context, mail)
                        // An answer is applied only when the call succeeded and the answer itself
                        // reports success; any other outcome leaves the stored profile as it was.
                        if (result is ApiResult.Success && result.data.isSuccessAnswer()) {
                            profileHelper.applyProfileAnswer(result.data)
                        }
                    }
                } catch (e: Exception) {
                    // Any exception is printed and swallowed, so the callback below still runs.
                    e.printStackTrace()
                }
                // Posting to the main looper lets the callback touch views; it runs exactly once
                // per call.
                Handler(Looper.getMainLooper()).post { callback.onSettingsLoaded() }
            }.start()
        }

        private const val KEY_SORT_BY_PRICE = "kasko_sort_by_price"
        private const val KEY_INSAPP_ENABLED = "osago_insapp_enabled"
    }
}
