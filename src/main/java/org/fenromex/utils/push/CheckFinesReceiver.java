/*
 * Posts a local notification that opens the main activity when its alarm broadcast arrives, and
 * manages a one-shot exact alarm aimed at this receiver. The alarm is identified by a broadcast
 * PendingIntent with request code 0 and an explicit intent; isAlarmScheduled probes for it with
 * FLAG_NO_CREATE, and cancelAlarm cancels both the alarm and the PendingIntent so later probes
 * report nothing scheduled.
 */
package main.java.org.fenromex.utils.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import androidx.core.app.NotificationManagerCompat;

import java.util.Calendar;

import main.java.org.fenromex.ui.MainActivity_;

import common.Analytics;

import org.fenromex.R;

public class CheckFinesReceiver extends BroadcastReceiver {

	private static CheckFinesReceiver instance;

	public static synchronized CheckFinesReceiver getInstance() {
		if (instance == null) {
			instance = new CheckFinesReceiver();
		}
		return instance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		showFinesNotification(context);
	}

	public void showFinesNotification (Context context) {
		Intent intent = MainActivity_.builder(context).get();

		intent.putExtra("from_check_fines_push", true);

		// Request code 2751 with FLAG_UPDATE_CURRENT reuses the same PendingIntent with fresh
		// extras, and the same number as notification id makes a repeat replace the earlier
		// notification.
		PendingIntent pending = PendingIntent
				.getActivity(context, 2751, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
		postNotification(context, pending,
				context.getString(R.string.LocalPushCheckFinesTitle),
				context.getString(R.string.LocalPushCheckFinesText), 2751);
		Analytics.logCheckFinesPushShown();
	}

	public static synchronized void postNotification(Context context, PendingIntent pending,
													 String text,
													 String contentTitle, int id) {

		// The channel is created on every post, before the notification is built.
		GcmListenerService.createChannel(context, "id_news", "Новости");
		Notification notification =
				GcmListenerService.buildNotification(context, text, contentTitle, "id_news")
						.setContentIntent(pending)
						.build();

		// Auto-cancel removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManagerCompat.from(context)
				.notify(id, notification);
	}

	/**
	 * Schedules when nothing is pending; an existing alarm is replaced only when doCancel is true
	 * and otherwise left as it is.
	 */
	public void rescheduleFinesCheck(Context context, boolean doCancel) {
		if (!isAlarmScheduled(context)) {
			scheduleAlarm(context);
		} else if (doCancel) {
			cancelAlarm(context);
			scheduleAlarm(context);
		}
	}


	// Fires two weeks from today at 13:00
	private void scheduleAlarm(Context context) {
		// Falls back to the current time if the calendar step throws.
		long firstMillis = System.currentTimeMillis();
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 13);
			calendar.set(Calendar.MINUTE, 0);
			// For example, called at 09:00 or 15:00 on day D, this is D at 13:00 (current seconds
			// kept), and the alarm fires on day D+14 at 13:00.
			firstMillis = calendar.getTimeInMillis();
		} catch (Exception e) {
		}

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, CheckFinesReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		// 86,400,000 ms per day; this fits in an int before being widened to long.
		long period = 24 * 60 * 60 * 1000;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			alarmManager.set(AlarmManager.RTC_WAKEUP, firstMillis + (period * 14),
					pendingIntent);
		} else {
			// setExact keeps exact delivery on newer versions, where plain set may be deferred.
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, firstMillis + (period * 14),
					pendingIntent);
		}
	}

	public void cancelAlarm(Context context) {
		Intent intent = new Intent(context, CheckFinesReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
		// Cancelling the PendingIntent too makes the FLAG_NO_CREATE probe return null afterwards.
		sender.cancel();
	}

	public boolean isAlarmScheduled(Context context) {
		return PendingIntent.getBroadcast(context, 0,
				new Intent(context, CheckFinesReceiver.class),
				PendingIntent.FLAG_NO_CREATE) != null;
	}
}
