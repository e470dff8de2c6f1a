/*
 * Stores the install referrer in the private UtilsPrefs file, opened lazily behind one shared
 * instance. Reading it before any save returns an empty-string default.
 */
package org.fenromex.utils.helper

import android.content.Context
import android.content.SharedPreferences
import app.core.SingletonHolder

class UtilsPrefsHelper private constructor(context: Context) {

    companion object : SingletonHolder<UtilsPrefsHelper, Context>(::UtilsPrefsHelper)

    private val utilsPref: SharedPreferences by lazy {
        context.getSharedPreferences("UtilsPrefs", Context.MODE_PRIVATE)
    }

    fun edit() = utilsPref.edit()


    val installReferrer: String?
        get() = utilsPref.getString("installReferrer", "")

    /**
     * Saved asynchronously through apply.
     */
    fun saveInstallReferrer(installReferrer: String) {
        edit().putString("installReferrer", installReferrer).apply()
    }
}
