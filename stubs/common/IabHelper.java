// A stand-in for the in-app billing helper and the store's billing service behind it (not to be had here): setup
// succeeds, the account owns no purchase, and a purchase can't be made (the store answers that billing is not
// available). Only a test's own call (setOwned) makes the account own the "disable ads" purchase.
package common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.fenromex.R;

public class IabHelper {
    private static volatile boolean owned;

    private final Context context;
    private IabListener setupListener;

    /** Tests only: whether the account owns the purchase that disables ads. */
    public static void setOwned(boolean value) {
        owned = value;
    }

    public IabHelper(Context context, IabListener setupListener) {
        this.context = context.getApplicationContext();
        this.setupListener = setupListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (this.setupListener != null) this.setupListener.onComplete();
        });
    }

    /** The store takes no purchase here: the setup listener is told billing is unavailable. */
    public void buy(Activity activity, String sku, SkuPurchase purchase) {
        if (setupListener != null) {
            setupListener.onError(R.string.iab_error_title, R.string.iab_billing_unavailable, false);
        }
    }

    /** Reads the account's purchases: an owned "disable ads" purchase turns ads off. */
    public void queryInventory(Context context, IabListener listener, boolean details) {
        if (owned) {
            AdsStatus.setAdsEnabled(context, false);
        }
        listener.onComplete();
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        setupListener = null;
    }
}
