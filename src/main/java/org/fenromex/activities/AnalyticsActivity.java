/*
 * Adds analytics to each activity: on start it begins Google Analytics and Flurry tracking and
 * sends a screen view under the subclass's screen name. Campaign data comes from the launching
 * intent's URI. A static pause timestamp, set in onPause and read in onStart, decides whether a
 * new session begins. onStop ends both trackers.
 */
package org.fenromex.activities;

import android.content.Context;
import android.net.Uri;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import common.SessionTracker;
import app.core.StringUtils;
import app.core.DeviceInfo;
import org.fenromex.ui.activity.AnimationActivity;

public abstract class AnalyticsActivity extends AnimationActivity {
  /**
   * Milliseconds from the monotonic nanoTime clock, shared by all activities; it stays 0 until the
   * first pause in this process.
   */
  private static long lastPauseTime;
  /**
   * 30 × 60 × 1000 = 1,800,000 ms, so a pause of 30 minutes or less continues the current session.
   */
  private final int sessionTimeoutMs = 30 * 60 * 1000;

  public abstract String getScreenName();

  public final void trackScreen(final String screenName) {
    if (StringUtils.isBlank(screenName)) {
      return;
    }

    SessionTracker.setCurrentScreen(getApplicationContext(), screenName);

    final Uri data = getIntent().getData();

    final MapBuilder mapBuilder = com.google.analytics.tracking.android.MapBuilder.createAppView();
    final MapBuilder pb = new MapBuilder();
    if (data != null) {
      final String utmSource = data.getQueryParameter("utm_source");

      // A URI with utm_source has its campaign fields parsed from the full URI. Otherwise its host
      // is recorded as a referral source, so a link with host h gives medium "referral" and source
      // h.
      if (utmSource != null) {
        pb.setCampaignParamsFromUrl(data.toString());
      } else {
        final String authority = data.getAuthority();
        if (authority != null) {
          pb.set("&cm", "referral");
          pb.set("&cs", authority);
        }
      }
    }

    EasyTracker.getInstance((Context) this)
        .send(mapBuilder.set(Fields.SCREEN_NAME, screenName).setAll(pb.build()).build());

    final String message = "Send screen view: " + screenName;
  }

  @Override
  protected void onPause() {
    super.onPause();
    lastPauseTime = System.nanoTime() / 1000000;
  }

  @Override
  public void onStart() {
    super.onStart();
    EasyTracker.getInstance((Context) this).activityStart(this);
    com.flurry.android.FlurryAgent.setUserId(DeviceInfo.getAndroidId(getApplicationContext()));
    com.flurry.android.FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    trackScreen(getScreenName());
    // A pause longer than the timeout (or no pause yet) begins a new session.
    final boolean startNewSession = System.nanoTime() / 1000000 - lastPauseTime > sessionTimeoutMs;
    if (startNewSession) {
      // The flag is true when no pause has been recorded yet in this process.
      SessionTracker.startNewSession(lastPauseTime == 0);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    EasyTracker.getInstance((Context) this).activityStop(this);
    com.flurry.android.FlurryAgent.onEndSession(this);
  }
}
