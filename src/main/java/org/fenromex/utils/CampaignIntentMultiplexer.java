/*
 * Takes a broadcast intent carrying a "referrer" extra and keeps the first referrer that has utm_
 * parameters and no link_click_id in CampaignPrefs. It reports that referrer's utm values once as
 * an Amplitude event and always passes the same intent on to the Google Analytics campaign
 * receiver.
 */
package main.java.org.reactivephone.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import common.AmplitudeEvent;
import common.AmplitudeTracker;
import common.AppLogger;
import common.CampaignPrefs;
import app.core.StringUtils;

/**
 * Отдаёт получаемый intent и в наш аналитический движок и в Google Analytics Tracker
 */
public class CampaignIntentMultiplexer extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Store the referrer value for later event logging
		CampaignPrefs campaignPrefs = new CampaignPrefs(context);
		// The referrer is read only while none is stored, so the first qualifying referrer wins
		// and later broadcasts never overwrite it.
		if (intent != null && StringUtils.isEmpty(campaignPrefs.referrer().get())) {
			String referer = intent.getStringExtra("referrer");
			AppLogger.debug("CpgIntentMultiplexer", "onReceive, referrer = " + referer);
			if (!StringUtils.isEmpty(referer)) {
				if (referer.contains("utm_") && !referer.contains("link_click_id")) {
					campaignPrefs.referrer().set(referer);
					logToAmplitude(context);
				}
			}
		}

		// Google Analytics
		CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
		// Runs on every broadcast, even when the referrer was skipped or the intent is null.
		receiver.onReceive(context, intent);
	}

	public static void logToAmplitude(Context context) {
		// Log event to Amplitude
		CampaignPrefs campaignPrefs = new CampaignPrefs(context);
		String referer = campaignPrefs.referrer().get();
		// The referrerLogged flag is set only after logEvent, so the event goes out at most once
		// per stored referrer.
		if (!campaignPrefs.referrerLogged().get() && !StringUtils.isEmpty(referer)) {
			AmplitudeEvent event = new AmplitudeEvent();
			addUtmParam(event, referer, "utm_source");
			addUtmParam(event, referer, "utm_medium");
			addUtmParam(event, referer, "utm_content");
			addUtmParam(event, referer, "utm_campaign");

			AmplitudeTracker.getInstance().logEvent(event);
			campaignPrefs.referrerLogged().set(true);

			Log.v("CpgIntentMultiplexer", "Log referer to Amplitude: " + referer);
		}
	}

	private static void addUtmParam(AmplitudeEvent amplitudeEvent, String referer, String paramName) {
		String param = paramName + "=";
		if (referer.contains(param)) {
			// Only the first occurrence is read; for "utm_source=abc&utm_medium=cpc", start is 0 +
			// 11 = 11 and end is 14, giving "abc". With no "&" after it, the value runs to the end
			// of the string.
			int start = referer.indexOf(param) + param.length();
			int end = referer.indexOf("&", start);
			if (end == -1) end = referer.length();

			String value = referer.substring(start, end);
			amplitudeEvent.addProperty(paramName, value);
			Log.v("CpgIntentMultiplexer", "Log " + paramName + "=" + value + " to Amplitude");
		}
	}

}
