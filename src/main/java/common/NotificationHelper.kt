/*
 * Each getInstance makes a new helper over the application context. Its calls read the app's
 * active notifications and cancel each one posted on the given channel by its tag and id.
 */
package common

import android.app.NotificationManager
import android.content.Context
import android.os.Build

/**
 * Removes the app's notifications of one kind from the status bar. Fines notifications use the
 * "id_fines_new" channel and payment ones the "id_payment" channel (see GcmListenerService).
 */
class NotificationHelper private constructor(private val context: Context) {

    /** Clears the new-fines notifications. */
    fun cancelFinesNotifications() = cancelChannel("id_fines_new")

    /** Clears the payment notifications. */
    fun cancelPaidFinesNotifications() = cancelChannel("id_payment")

    /** Without notification channels (before Android 8) nothing is cleared. */
    private fun cancelChannel(channelId: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        try {
            // activeNotifications lists only this app's own notifications, so other apps'
            // notifications are never touched.
            for (sbn in manager.activeNotifications) {
                if (sbn.notification.channelId == channelId) {
                    // Both tag and id are passed, because a notification posted with a tag is not
                    // matched by its id alone.
                    manager.cancel(sbn.tag, sbn.id)
                }
            }
        } catch (e: Exception) {
            // Failures are only printed; notifications left showing do not stop the caller.
            e.printStackTrace()
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): NotificationHelper = NotificationHelper(context.applicationContext)
    }
}
