/*
 * Keeps a count of how often the fines list was opened, shared through one instance. The count is
 * loaded from private preferences once, when that instance is built. increment raises it in memory
 * only, and save writes it back. Increments made after the last save are lost if the process ends
 * before save runs.
 */
package o

import android.content.Context
import app.core.SingletonHolder

/**
 * Counts how many times the fines list has been opened. [increment] raises the count in memory,
 * [save] writes it to the "AnalyticsPreference" preferences under "fines_list_open_count".
 */
class UsageCounter private constructor(context: Context) {

    private val prefs = context.getSharedPreferences("AnalyticsPreference", Context.MODE_PRIVATE)

    var count: Int = prefs.getInt(KEY_COUNT, 0)
        private set

    fun increment() {
        count++
    }

    fun save() {
        prefs.edit().putInt(KEY_COUNT, count).apply()
    }

    /**
     * The lambda passes the application context, so the instance never holds the caller's
     * activity.
     */
    companion object : SingletonHolder<UsageCounter, Context>({ UsageCounter(it.applicationContext) }) {
        private const val KEY_COUNT = "fines_list_open_count"
    }
}
