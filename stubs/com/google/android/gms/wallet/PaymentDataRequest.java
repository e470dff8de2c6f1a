// Part of a stand-in for Google Pay (play-services-wallet, which no registry serves): the device
// never reports Google Pay as ready, so no payment sheet is ever shown.
package com.google.android.gms.wallet;

public final class PaymentDataRequest {
    private final String json;

    private PaymentDataRequest(String json) {
        this.json = json;
    }

    public static PaymentDataRequest fromJson(String json) {
        return new PaymentDataRequest(json);
    }

    public String toJson() {
        return json;
    }
}
