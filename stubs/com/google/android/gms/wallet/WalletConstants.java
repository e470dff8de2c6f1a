// Part of a stand-in for Google Pay (play-services-wallet, which no registry serves): the device
// never reports Google Pay as ready, so no payment sheet is ever shown.
package com.google.android.gms.wallet;

public final class WalletConstants {
    public static final int ENVIRONMENT_PRODUCTION = 1;
    public static final int ENVIRONMENT_TEST = 3;

    private WalletConstants() {
    }
}
