/*
 * The first onAppStarted call records a boot-relative time, which isAppStarted and startedAt read
 * for the rest of the process.
 */
package app.core

import android.os.SystemClock

/**
 * Marks that the app's main screen has started in this process, and when.
 */
object StartupHelper {

    /** elapsedRealtime of the main screen's first start in this process; 0 before it. */
    @Volatile
    var startedAt: Long = 0L
        private set

    val isAppStarted: Boolean
        get() = startedAt != 0L

    /** Called from the main screen's onCreate; only the first call in a process counts. */
    @JvmStatic
    fun onAppStarted() {
        // elapsedRealtime is above zero once the device runs, so 0 can mean not started.
        if (startedAt == 0L) {
            startedAt = SystemClock.elapsedRealtime()
        }
    }
}
