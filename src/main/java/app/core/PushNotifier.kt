/*
 * Schedules and shows the reminder to add a first document. subscribe enqueues one-off
 * AddDocWorker work through WorkManager under a fixed unique name. addDoc asks MyFinesUserData and
 * calls showPush only when it reports no entries. showPush builds the launch intent and hands it
 * to post, which creates the channel, builds the notification through GcmListenerService and posts
 * it under a fixed id.
 */
package app.core

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import org.fenromex.R
import org.fenromex.data.MyFinesUserData
import org.fenromex.utils.push.GcmListenerService
import org.fenromex.utils.push.local.AddDocWorker
import java.util.concurrent.TimeUnit

/**
 * The local reminder to add a first document. A new user who reaches the start screens without
 * any document is subscribed to it; a day later the reminder shows unless a car or a driving
 * licence has been added by then.
 */
object PushNotifier {

    private const val WORK_NAME = "add_doc_reminder"
    private const val CHANNEL_ID = "id_add_doc_reminder"
    private const val NOTIFICATION_ID = 4201
    private const val DELAY_HOURS = 24L

    /**
     * Schedules the reminder once; a reminder already waiting keeps its time.
     */
    @JvmStatic
    fun subscribe(context: Context) {
        val request = OneTimeWorkRequest.Builder(AddDocWorker::class.java)
            .setInitialDelay(DELAY_HOURS, TimeUnit.HOURS)
            .build()
        // KEEP leaves a reminder that is still waiting or running untouched, so repeated subscribe
        // calls do not push its delay back.
        WorkManager.getInstance(context)
            .enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP, request)
    }

    /**
     * Shows the reminder if the user still has no document.
     */
    @JvmStatic
    fun addDoc(context: Context) {
        if (MyFinesUserData.hasNoEntries(context)) {
            showPush(context)
        }
    }

    /**
     * Shows the reminder now (the test page uses this). Tapping it opens the app from its start
     * screen. Nothing is shown without the notification permission.
     */
    @JvmStatic
    fun showPush(context: Context) {
        if (!GcmListenerService.hasNotificationPermission(context)) return
        // Also returns silently when the package has no launch intent to open.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        post(context, CHANNEL_ID, "Напоминание о документах", context.getString(R.string.app_name),
            context.getString(R.string.request2WithNumberTitle), launch, NOTIFICATION_ID)
    }

    /**
     * Posts a local notification on its channel that opens [intent] when tapped and then goes away;
     * the local reminders share it.
     */
    @JvmStatic
    fun post(context: Context, channelId: String, channelName: String, title: String, text: String, intent: Intent, id: Int) {
        GcmListenerService.createNotificationChannel(context, channelId, channelName)
        val builder = GcmListenerService.buildNotification(context, title, text, channelId)
        // The notification id doubles as the PendingIntent request code, so reminders with
        // different ids keep separate intents.
        builder.setContentIntent(PendingIntent.getActivity(context, id, intent, BrowserLauncher.pendingIntentFlags()))
        builder.setAutoCancel(true)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posting again with the same id replaces the notification already shown rather than
        // adding a second one.
        manager.notify(id, builder.build())
    }
}
