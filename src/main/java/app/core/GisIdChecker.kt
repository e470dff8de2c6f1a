/*
 * Keeps one process-wide set of GIS ids marked as seen, loaded once from its own preferences file
 * when the instance is built. Marks change only memory; the caller must call release to persist
 * them.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences

/**
 * Remembers which fines (by GIS id) the user has already opened, in the payment history and in the
 * fines lists, so that the others carry a "new" badge. Marks are kept in memory and written by
 * [release].
 */
class GisIdChecker private constructor(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("paid_fines_seen", Context.MODE_PRIVATE)

    private val seen: MutableSet<String> = HashSet(prefs.getStringSet("seen_gis_ids", emptySet()) ?: emptySet())

    private var changed = false

    /**
     * Null or empty ids count as seen, so a fine without an id never gets the badge.
     */
    fun isSeen(gisId: String?): Boolean = gisId.isNullOrEmpty() || seen.contains(gisId)

    /** Marks the id as seen; true when it was not seen before. */
    fun markSeen(gisId: String?): Boolean {
        if (gisId.isNullOrEmpty() || !seen.add(gisId)) return false
        changed = true
        return true
    }

    /** Writes the marks made since the last call. */
    fun release() {
        if (changed) {
            prefs.edit().putStringSet("seen_gis_ids", HashSet(seen)).apply()
            changed = false
        }
    }

    companion object {
        @Volatile
        private var instance: GisIdChecker? = null

        @JvmStatic
        fun getInstance(context: Context?): GisIdChecker {
            return instance ?: synchronized(this) {
                // The second null test, made under the lock, stops two threads from building two
                // instances. Only the first call needs a non-null context; later calls ignore it.
                instance ?: GisIdChecker(context!!.applicationContext).also { instance = it }
            }
        }
    }
}
