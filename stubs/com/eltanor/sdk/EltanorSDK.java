// A stand-in for the install-attribution SDK whose referrer receiver the app ships (the SDK itself is
// served by no registry): told that a new install referrer was stored, it sends nothing.
package com.eltanor.sdk;

import android.content.Context;

public final class EltanorSDK {

    private EltanorSDK() {
    }

    /** Called after InstallReferrerReceiver has stored the referrer's parameters; does nothing. */
    static void a(Context context) {
    }
}
