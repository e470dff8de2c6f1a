/*
 * Collects the cached unpaid fines of every saved car and licence, dropping repeats by GIS id. It
 * also keeps the local notification switches and the last check mark in a private preferences file
 * of its own. Loading fines never reads or writes that file.
 */
package app.core

import android.content.Context
import org.fenromex.data.MyFinesUserData
import org.fenromex.data.items.doc_info.DocInfoAdv
import org.fenromex.data.items.fine.MyFineInfo

/**
 * The unpaid fines that the last checks of the saved documents found (read from the fines cache,
 * so without a request), and the settings of the local fines notifications.
 */
object FinesRepository {

    private const val PREFS = "local_push_fines"
    private const val KEY_FINES_ENABLED = "local_push_fines_enabled"
    private const val KEY_SALE_ENABLED = "local_push_sale_enabled"
    private const val KEY_CHECKED = "local_push_fines_checked"
    private const val KEY_CHECK_TIME = "local_push_fines_check_time"

    /**
     * The cached unpaid fines of all saved cars and driver's licences. A fine found both by a car
     * and by a licence is listed once.
     */
    @JvmStatic
    fun loadFines(context: Context): ArrayList<MyFineInfo> {
        val fines = ArrayList<MyFineInfo>()
        // GIS ids already added; a fine whose id is already here is a repeat.
        val gisIds = HashSet<String>()
        // Each entry is a document index and whether it is a licence. Cars are queued before
        // licences, so when a car and a licence report the same fine, the car's copy is the one
        // kept.
        val docs = ArrayList<Pair<Int, Boolean>>()
        for (car in MyFinesUserData.loadCars(context)) {
            // Only DocInfoAdv entries carry an index, so other car entries are left out.
            if (car is DocInfoAdv) docs.add(Pair(car.index, false))
        }
        for (driver in MyFinesUserData.loadDrivers(context)) {
            if (driver is DocInfoAdv) docs.add(Pair(driver.index, true))
        }
        for ((index, isDriver) in docs) {
            // An index of -1 is skipped without reading any cache.
            if (index == -1) continue
            for (fine in MyFinesUserData.loadUnpaidFines(context, index, isDriver)) {
                val gisId = fine.gisId
                // Fines without an id are always kept. Two fines with id "A" give one entry, since
                // the second add returns false; two fines with an empty id give two entries.
                if (gisId.isNullOrEmpty() || gisIds.add(gisId)) {
                    fines.add(fine)
                }
            }
        }
        return fines
    }

    /** Same as loadFines: the unpaid fines the saved documents have now. */
    @JvmStatic
    fun getFines(context: Context): ArrayList<MyFineInfo> = loadFines(context)

    /**
     * Stores whether the fines notifications (payment date) and the discount notifications (end
     * of the discount) are on.
     */
    @JvmStatic
    fun saveLocalPush(context: Context, finesEnabled: Boolean, salesEnabled: Boolean) {
        prefs(context).edit()
            .putBoolean(KEY_FINES_ENABLED, finesEnabled)
            .putBoolean(KEY_SALE_ENABLED, salesEnabled)
            .apply()
    }

    /** Stores whether the cached fines were checked for notifications, and when. */
    @JvmStatic
    fun markChecked(context: Context, checked: Boolean) {
        // The time is written on every call, also when checked is false.
        prefs(context).edit()
            .putBoolean(KEY_CHECKED, checked)
            .putLong(KEY_CHECK_TIME, System.currentTimeMillis())
            .apply()
    }

    /** Whether the cached fines were checked for notifications (defaultValue when never stored). */
    @JvmStatic
    fun getCacheState(context: Context, defaultValue: Boolean): Boolean =
        prefs(context).getBoolean(KEY_CHECKED, defaultValue)

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
