// Part of a stand-in for Google Pay (play-services-wallet, which no registry serves): the device
// never reports Google Pay as ready, so no payment sheet is ever shown.
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {
    private static final String EXTRA = "com.google.android.gms.wallet.PaymentData";
    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    /** The payment data an intent carries; null when it carries none (always, here). */
    public static PaymentData getFromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA)) {
            return null;
        }
        return new PaymentData(intent.getStringExtra(EXTRA));
    }

    public String toJson() {
        return json;
    }
}
