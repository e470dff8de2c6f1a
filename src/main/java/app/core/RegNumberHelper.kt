/*
 * Writes the registration number into the preferences that OsagoHelper.getPrefs returns, under
 * KEY.
 */
package app.core

import android.content.Context
import org.fenromex.utils.helper.OsagoHelper

/**
 * Keeps the last car registration number the user gave for an OSAGO calculation, in the OSAGO
 * preferences.
 */
class RegNumberHelper {

    /** Stores the number; a null or blank number leaves the stored one as it is. */
    fun saveRegNumber(context: Context, number: String?) {
        if (number.isNullOrBlank()) return
        // apply writes to disk in the background, but a read right after it already sees the
        // value.
        OsagoHelper.getPrefs(context).edit().putString(KEY, number).apply()
    }

    companion object {
        const val KEY = "osago_last_reg_number"
    }
}
