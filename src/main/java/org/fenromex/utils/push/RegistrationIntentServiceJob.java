/*
 * Background job that fetches a Firebase instance-id token for each registered PushSender and
 * passes it on to the matching backend. startRegistration enqueues the work under job id 1.
 * onHandleWork stores each token on its PushSender, sends the fines sender's token through
 * FinesApi unless PushPreferences marks it sent, and hands the Helpshift sender's token to
 * HelpshiftHelper on the main thread when enabled and not yet sent.
 */
package main.java.org.fenromex.utils.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.List;

import app.core.Logger;
import common.FinesApi;
import common.HelpshiftHelper;
import common.PushPreferences;
import common.PushSender;
import common.PushSenderRegistry;

public class RegistrationIntentServiceJob extends JobIntentService {

	public static void startRegistration(Context context) {
		JobIntentService.enqueueWork(context, RegistrationIntentServiceJob.class, 1, new Intent());
	}

	@Override
	public void onHandleWork(final Intent intent) {
		final List<PushSender> items = PushSenderRegistry.getSenders();

		FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
		for (final PushSender item : items) {
			final Context appContext = this.getApplicationContext();
			try {
				// getToken blocks, which the job's background thread allows; an IOException skips
				// only this sender and the loop moves on.
				item.token = instanceID.getToken(item.senderId, item.scope);
				Logger.d(TAG, "Token = " + item.token);
				final PushPreferences prefs = new PushPreferences(appContext);
				if ("YOUR_FINES_SENDER_ID".equals(item.senderId)) {
					if (!prefs.sentToFines().get()) {
						FinesApi.sendPushToken(appContext, item.token, true);
						Logger.d(TAG, "Send to fines");
					} else {
						Logger.log(TAG, "Already sent to RPH");
					}
				}
				if ("YOUR_HELPSHIFT_SENDER_ID".equals(item.senderId)) {
					if (!prefs.helpshiftEnabled().get() || prefs.sentToHelpshift().get()) {
						Logger.log(TAG, "Already sent to Helpshift");
					} else {
						// sentToHelpshift is set inside the posted task after registerPushToken
						// returns, not at posting time.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								HelpshiftHelper.registerPushToken(appContext, getApplication(), item);
								prefs.sentToHelpshift().set(true);
								Logger.d(TAG, "Send to Helpshift");
							}
						});
					}
				}
			} catch (IOException e) {
				Logger.log(TAG, "Get token exception: " + e.getMessage());
			}
		}
	}

	private static final String TAG = "RegIntentService";
}
