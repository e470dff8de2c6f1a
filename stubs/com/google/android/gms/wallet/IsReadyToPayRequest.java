// Part of a stand-in for Google Pay (play-services-wallet, which no registry serves): the device
// never reports Google Pay as ready, so no payment sheet is ever shown.
package com.google.android.gms.wallet;

public final class IsReadyToPayRequest {
    private final String json;

    private IsReadyToPayRequest(String json) {
        this.json = json;
    }

    public static IsReadyToPayRequest fromJson(String json) {
        return new IsReadyToPayRequest(json);
    }

    public String toJson() {
        return json;
    }
}
