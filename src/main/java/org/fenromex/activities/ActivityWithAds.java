/*
 * Adds ad refreshing to the purchase flow: the ad controller is built on the first start, and
 * refreshAds acts only while ads are still enabled.
 */
package org.fenromex.activities;

import android.content.Context;

import common.AdController;
import common.AdsStatus;

public abstract class ActivityWithAds extends ActivityWithIAB {
  private AdController adController = null;

  @Override protected final void refreshAds(final Context context) {
    if (AdsStatus.isAdsEnabled(context) && adController != null) {
      adController.refresh();
    }
  }

  @Override public void onStart() {
    super.onStart();
    // The controller is kept across restarts, so it is built once per activity instance.
    if (adController == null) {
      adController = new AdController(this);
    }
  }
}
