/*
 * Handles a push token refresh by resetting stored push state while keeping the Helpshift flag,
 * then starting RegistrationIntentService to fetch and resend tokens.
 */
package main.java.org.fenromex.utils.push;

import android.content.Intent;

import app.core.Logger;
import common.PushPrefs;

public class InstanceIDListenerService extends com.google.android.gms.iid.InstanceIDListenerService {

	private String tag = "InstanceIDListenerService";

	@Override
	public void onTokenRefresh() {
		Logger.info(tag, "Update all push tokens");

		// Clears the push state but keeps the Helpshift setting
		PushPrefs prefs = new PushPrefs(getApplicationContext());
		// Read before clear, which would otherwise wipe this setting too.
		boolean previousState = prefs.helpshiftEnabled().get();
		prefs.clear();
		prefs.helpshiftEnabled().set(previousState);

		Logger.debug(tag, "Intent RegistrationIntentService from onTokenRefresh");
		startService(new Intent(this, RegistrationIntentService.class));
	}
}
