/*
 * Posts a notification whose tap opens BrowserActivity's OSAGO intent, then reports to analytics
 * that it was shown.
 */
package core

import android.content.Context
import app.core.ArticleStorage as AnalyticsHelper
import app.core.RegNumberHelper
import app.core.PushNotifier
import org.fenromex.R
import org.fenromex.ui.activity.BrowserActivity
import org.fenromex.utils.helper.OsagoHelper
import org.fenromex.utils.push.GcmListenerService

/**
 * The local reminder to continue an OSAGO purchase (ContinueOsagoWorker): tapping it opens the OSAGO
 * calculation again with the last registration number the user gave, from "Лок.пуш ОСАГО", which
 * BrowserActivity counts as opened from this reminder.
 */
class OsagoContinuer {

    /** Shows the reminder; nothing is shown without the notification permission. */
    fun continueOsago(context: Context) {
        if (!GcmListenerService.hasNotificationPermission(context)) return
        // The number is read from OsagoHelper's preferences under RegNumberHelper.KEY. When none
        // is stored, it is null and is passed on as null.
        val regNumber = OsagoHelper.getPrefs(context).getString(RegNumberHelper.KEY, null)
        val intent = BrowserActivity.createOsagoIntent(context, FROM, regNumber, false)
        PushNotifier.post(context, CHANNEL_ID, "ОСАГО", context.getString(R.string.app_name),
            context.getString(R.string.local_pushes_continue_osago), intent, NOTIFICATION_ID)
        // The report runs only after posting, so the early permission return counts nothing.
        AnalyticsHelper.reportLocalPushOsagoShown()
    }

    companion object {
        private const val FROM = "Лок.пуш ОСАГО"
        private const val CHANNEL_ID = "id_osago"
        private const val NOTIFICATION_ID = 4202
    }
}
