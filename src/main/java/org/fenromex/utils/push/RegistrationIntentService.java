/*
 * Fetches a token for every configured push sender on the IntentService worker thread and stores
 * it on the sender object. A token goes to the fines server only while its sent flag is false, and
 * to Helpshift only when Helpshift is enabled and has not yet received one. Helpshift registration
 * runs on the main thread, and only that branch sets its sent flag here.
 */
package main.java.org.fenromex.utils.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

import app.core.Logger;
import common.FinesPushRegistration;
import common.HelpshiftHelper;
import common.InstanceIdClient;
import common.PushPrefs;
import common.PushSender;
import common.PushSenders;

public class RegistrationIntentService extends IntentService {

	public RegistrationIntentService() {
		super("RegIntentService");


	}

	@Override
	protected void onHandleIntent(final Intent intent) {

		List<PushSender> tokens = PushSenders.getAll();

		InstanceIdClient instanceID = InstanceIdClient.getInstance(this);

		for(final PushSender item: tokens) {
			final Context context = getApplicationContext();
			try {
				// Blocking call; an IOException skips just this sender and the loop continues.
				String token = instanceID.getToken(item.senderId, item.scope, item.extras);
				item.token = token;
				Logger.info("RegIntentService", "Token received");
				final PushPrefs prefs = new PushPrefs(context);

				if ("YOUR_FINES_SENDER_ID".equals(item.senderId)) {
					if (!prefs.finesTokenSent().get()) {
						FinesPushRegistration.sendToken(context, token);
						Logger.info("RegIntentService", "Send to fines");
					} else {
						Logger.debug("RegIntentService", "Already sent to fines server");
					}
				}

				if ("YOUR_HELPSHIFT_SENDER_ID".equals(item.senderId)) {
					if (prefs.helpshiftEnabled().get() && !prefs.helpshiftTokenSent().get()) {
						// Registration is posted to the main looper, and the sent flag is set only
						// after it runs there.
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								HelpshiftHelper.registerToken(context, getApplication(), item);
								prefs.helpshiftTokenSent().set(true);
								Logger.info("RegIntentService", "Send to Helpshift");
							}
						});
					} else {
						Logger.debug("RegIntentService", "Already sent to Helpshift");
					}
				}
			} catch (IOException e) {
				Logger.debug("RegIntentService", "Get token exception: " + e.getMessage());
			}
		}
	}
}
