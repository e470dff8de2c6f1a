// A stand-in for the Flurry analytics SDK (the registry serves none of its versions this code calls): it records
// and sends nothing; each call does nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void setUserId(String userId) {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }
}
