/*
 * Keeps push-notification state in the private PushPrefs file, opened lazily, behind one shared
 * instance. Each property reads its key with a default and saves through a fresh editor with
 * apply.
 */
package org.fenromex.utils.helper

import android.content.Context
import android.content.SharedPreferences
import app.core.SingletonHolder

class PushPrefsHelper private constructor(context: Context) {

    companion object : SingletonHolder<PushPrefsHelper, Context>(::PushPrefsHelper)

    private val pushPrefs: SharedPreferences by lazy {
        context.getSharedPreferences("PushPrefs", Context.MODE_PRIVATE)
    }

    fun edit(): SharedPreferences.Editor {
        return pushPrefs.edit()
    }

    var lastSubscribePushVersion: Int
        get() = pushPrefs.getInt("lastSubscribePushVersion", 0)
        set(v) = edit().putInt("lastSubscribePushVersion", v).apply()

    var token: String?
        get() = pushPrefs.getString("token", "")
        set(v) = edit().putString("token", v).apply()

    var actualToken: Boolean
        get() = pushPrefs.getBoolean("actualToken", false)
        set(v) = edit().putBoolean("actualToken", v).apply()

    var needSubscribeDocs: Boolean
        get() = pushPrefs.getBoolean("needSubscribeDocs", false)
        set(v) = edit().putBoolean("needSubscribeDocs", v).apply()


    fun clear() {
        edit().clear().apply()
    }

    private var attempts = 0

    /**
     * The count goes up before the check, so the first two calls return true and the third and
     * later calls return false. The count lives only in memory.
     */
    fun canRetry(): Boolean {
        attempts++
        if (attempts >= 3) {
            return false
        }
        return true
    }
}
