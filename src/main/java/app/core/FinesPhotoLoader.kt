/*
 * Reads two things from the app's default shared preferences: the stored HTML of the fine photo
 * page and the user agent its WebView should use. The one instance is created through the
 * companion from the application context, so it never keeps an activity.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * What the offscreen photo page of a fine needs: the page's HTML, kept in the preferences under
 * "photo_page_html" ("" until the page has been stored), and the WebView's user agent as the test
 * page chooses it ("photo_user_agent_mode": 0 the one from the server, "photo_user_agent_server";
 * 1 the WebView's own, returned as ""; 2 the one written on the test page, "photo_user_agent").
 */
class FinesPhotoLoader private constructor(context: Context) {

    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun getPageHtml(): String = prefs.getString(KEY_PAGE_HTML, "") ?: ""

    fun getUserAgent(): String {
        // A missing mode reads as 0. Any value other than 1 or 2 also falls through to the
        // server's agent.
        return when (prefs.getInt("photo_user_agent_mode", 0)) {
            1 -> ""
            2 -> prefs.getString("photo_user_agent", "") ?: ""
            else -> prefs.getString("photo_user_agent_server", "") ?: ""
        }
    }

    companion object : SingletonHolder<FinesPhotoLoader, Context>({ FinesPhotoLoader(it.applicationContext) }) {
        const val KEY_PAGE_HTML = "photo_page_html"
    }
}
