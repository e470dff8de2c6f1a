package common

import android.content.Context
import android.content.SharedPreferences

/**
 * App-wide settings kept in the default preferences file.
 */
class AppSettings(context: Context) {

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
        private const val KEY_SORT_BY_PRICE = "kasko_sort_by_price"
        private const val KEY_INSAPP_ENABLED = "osago_insapp_enabled"
    }
}
