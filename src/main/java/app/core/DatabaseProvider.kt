/*
 * A generic base class extending SingletonHolder. It adds three aliases of getInstance, so every
 * accessor reaches the same held instance. Its companion holds static helpers that read or refresh
 * the server settings cached by SharingDataStore.
 */
package app.core

import android.content.Context
import org.json.JSONObject

/**
 * Base for a helper's companion object that keeps the helper's one instance, made on first use
 * from the given argument (see SingletonHolder): getInstance, get, provide and getDatabaseHelper
 * all return it.
 *
 * Its static members concern the app's settings from the server (SharingDataStore).
 */
open class DatabaseProvider<out T, in A>(creator: (A) -> T) : SingletonHolder<T, A>(creator) {

    /**
     * The operator modifier lets Kotlin callers write Helper[arg] instead of
     * Helper.getInstance(arg).
     */
    operator fun get(arg: A): T = getInstance(arg)

    fun provide(arg: A): T = getInstance(arg)

    fun getDatabaseHelper(arg: A): T = getInstance(arg)

    companion object {

        /** Reloads the app's settings from the server when they are due (at most once a day). */
        @JvmStatic
        fun forceCheckUpdate(context: Context) {
            SharingDataStore.forceCheckUpdate(context)
        }

        /**
         * True when the stored settings turn off the request to rate the app in the store
         * ("disableRateAppGoogle"); false when they do not say or were never loaded.
         */
        @JvmStatic
        fun isDisableRateAppGoogle(context: Context): Boolean {
            // SharingDataStore keeps the settings' JSON in these preferences.
            val json = context.getSharedPreferences("SharingData", Context.MODE_PRIVATE)
                .getString("dataJSON", "")
            // Both an absent preference and an empty stored value return false, without any JSON
            // parsing.
            if (json.isNullOrEmpty()) return false
            return try {
                // optBoolean falls back to false when the key is absent or holds no boolean.
                JSONObject(json).optBoolean("disableRateAppGoogle", false)
            } catch (e: Exception) {
                // Malformed JSON throws and lands here, so a corrupt store reads as "not
                // disabled".
                false
            }
        }
    }
}
