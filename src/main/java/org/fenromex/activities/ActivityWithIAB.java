/*
 * Wires in-app billing into the activity: onCreate builds an IabHelper whose listener refreshes
 * ads on success and shows error dialogs. buyDisableAds starts a purchase of the "disable_ads2"
 * item, and queryInventory checks existing purchases. After a query, a cleared ads flag means the
 * purchase was found. Subclasses supply the dialog and ad-refresh behaviour. Activity results go
 * to the helper first, and onDestroy disposes of it.
 */
package org.fenromex.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import common.AdsStatus;
import app.core.FragmentHelper;
import common.IabHelper;
import common.IabListener;
import common.SkuPurchase;

import org.fenromex.R;

public abstract class ActivityWithIAB extends AnalyticsActivity {
  /**
   * Static, so it is shared by all activities; it holds the last error message shown outside debug
   * mode so that the same error is not shown twice in a row.
   */
  static int lastResId;
  IabHelper iabHelper;

  protected abstract void showDialog(int titleResId, int messageResId);

  protected abstract void refreshAds(Context context);

  public final void buyDisableAds(final SkuPurchase skuPurchase) {
    // Does nothing until onCreate has built the helper, or once ads are already disabled.
    if (AdsStatus.isAdsEnabled(getApplicationContext()) && iabHelper != null) {
      iabHelper.buy(this, "disable_ads2", skuPurchase);
    }
  }

  public final void queryInventory() {
    if (iabHelper != null) {
      final Context applicationContext = getApplicationContext();
      final IabListener listener = new IabListener() {
        final Runnable onDone = null;

        @Override public final void onError(final int titleResId, final int messageResId,
                                            final boolean debugMode) {
          if (onDone != null) {
            onDone.run();
          }
          showDialog(titleResId, messageResId);
        }

        @Override public final void onComplete() {
          if (onDone != null) {
            onDone.run();
          }

          // If ads are still enabled after the query, no purchase was found, so the user is told
          // the inventory is empty.
          if (AdsStatus.isAdsEnabled(applicationContext)) {
            showDialog(R.string.iab_inventory_empty_title, R.string.iab_inventory_empty_message);
            return;
          }

          final Context context = ActivityWithIAB.this;
          if (context != null) {
            // On success, a dialog is shown and the runnable refreshes ads for the now-purchased
            // state.
            FragmentHelper.showInfoDialog(ActivityWithIAB.this, R.string.iab_inventory_success_title,
                R.string.iab_inventory_success_message,
                new Runnable() {
                  @Override public void run() {
                    refreshAds(applicationContext);
                  }
                });
          }
        }
      };

      iabHelper.queryInventory(getApplicationContext(), listener, false);
    }
  }

  @Override public void onActivityResult(final int requestCode, final int resultCode,
                                         final Intent data) {
    final String message = "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")";

    // The helper consumes results from its own purchase flow; other results reach super only while
    // a helper exists.
    if (iabHelper != null && !iabHelper.handleActivityResult(requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final Context applicationContext = getApplicationContext();
    iabHelper = new IabHelper(applicationContext, new IabListener() {
      final Context context = applicationContext;

      @Override public final void onComplete() {
        if (iabHelper != null) {
          refreshAds(context);
        }
      }

      @Override public final void onError(final int titleResId, final int messageResId,
                                          final boolean debugMode) {
        getString(messageResId);
        // Example: message X is shown, and X arrives again outside debug mode, so it is
        // suppressed. In debug mode every error is shown and lastResId is left unchanged.
        if (lastResId == messageResId && !debugMode) {
          return;
        }

        if (!debugMode) {
          lastResId = messageResId;
        }

        showDialog(titleResId, messageResId);
      }
    });
  }

  @Override public void onDestroy() {
    super.onDestroy();
    if (iabHelper != null) {
      // Releases the billing helper together with the activity.
      iabHelper.dispose();
    }
  }
}
