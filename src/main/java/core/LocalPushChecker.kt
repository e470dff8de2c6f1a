/*
 * Schedules and posts the fines reminders through WorkManager and PushNotifier.
 * rescheduleFinesCheck queues a one-time CheckFinesWorker under one unique work name, and
 * checkExisting queues ExistFinesWorker under another, so each has at most one pending run.
 * checkFines builds the notification itself and queues nothing.
 */
package core

import android.content.Context
import android.content.Intent
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.core.PushNotifier
import org.fenromex.R
import org.fenromex.data.MyFinesUserData
import org.fenromex.ui.activity.MainActivity
import org.fenromex.utils.push.GcmListenerService
import org.fenromex.utils.push.local.CheckFinesWorker
import org.fenromex.utils.push.local.ExistFinesWorker
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * The two checks of the periodic local fines reminder (CheckFinesWorker): the reminder to check the
 * saved documents' fines again, and the reminder of the unpaid fines that the last checks found.
 */
object LocalPushChecker {

    private const val CHECK_NOTIFICATION_ID = 2751
    private const val CHECK_CHANNEL_ID = "id_news"
    private const val EXISTING_WORK_NAME = "exist_fines_reminder"
    private const val CHECK_WORK_NAME = "check_fines_reminder"

    /**
     * Schedules the reminder (CheckFinesWorker) two weeks from today at 13:00 when none is waiting;
     * with [doCancel] a waiting one is replaced, so the two weeks count again from today.
     */
    @JvmStatic
    fun rescheduleFinesCheck(context: Context, doCancel: Boolean) {
        // Example: called at 09:30, the target is 13:00 fourteen days later, a delay of 14 days
        // and 3.5 hours. Called at 18:00, the delay is 13 days and 19 hours. Seconds and
        // milliseconds are kept from the current time.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 13)
        calendar.set(Calendar.MINUTE, 0)
        calendar.add(Calendar.DAY_OF_YEAR, 14)
        // REPLACE cancels the pending request and queues this one. KEEP leaves a pending one
        // alone, so its original date stands.
        WorkManager.getInstance(context).enqueueUniqueWork(CHECK_WORK_NAME,
            if (doCancel) ExistingWorkPolicy.REPLACE else ExistingWorkPolicy.KEEP,
            OneTimeWorkRequest.Builder(CheckFinesWorker::class.java)
                .setInitialDelay(calendar.timeInMillis - System.currentTimeMillis(), TimeUnit.MILLISECONDS).build())
    }

    /**
     * Reminds a user who has saved documents to check their fines; tapping it opens MainActivity,
     * which counts the opening ("from_check_fines_push"). A newer reminder replaces the older one.
     * Nothing is shown without documents or without the notification permission.
     */
    @JvmStatic
    fun checkFines(context: Context) {
        // The checks run before the intent is built, so nothing is created when the reminder will
        // not be shown.
        if (MyFinesUserData.hasNoEntries(context) || !GcmListenerService.hasNotificationPermission(context)) return
        val intent = Intent(context, MainActivity::class.java).putExtra("from_check_fines_push", true)
        PushNotifier.post(context, CHECK_CHANNEL_ID, "Новости", context.getString(R.string.LocalPushCheckFinesTitle),
            context.getString(R.string.LocalPushCheckFinesText), intent, CHECK_NOTIFICATION_ID)
    }

    /**
     * Runs the reminder of the existing unpaid fines (ExistFinesWorker) once; a run already waiting
     * is kept.
     */
    @JvmStatic
    fun checkExisting(context: Context) {
        // KEEP only blocks while a run is pending. Once the earlier run has finished, calling this
        // queues a new one.
        WorkManager.getInstance(context).enqueueUniqueWork(
            EXISTING_WORK_NAME,
            ExistingWorkPolicy.KEEP,
            OneTimeWorkRequest.Builder(ExistFinesWorker::class.java).build()
        )
    }
}
