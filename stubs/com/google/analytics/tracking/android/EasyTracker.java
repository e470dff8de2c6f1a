// A stand-in for Google Analytics v3's EasyTracker (its jar is served by no registry): it records and sends
// nothing; each call does nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
    private static final EasyTracker INSTANCE = new EasyTracker();

    public static EasyTracker getInstance(Context context) {
        return INSTANCE;
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }

    public void send(java.util.Map<String, String> params) {
    }
}
