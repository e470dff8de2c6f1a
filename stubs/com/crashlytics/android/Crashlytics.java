// A stand-in for the Crashlytics (Fabric) SDK of the app's older screens, which no registry serves; it records and
// sends nothing.
package com.crashlytics.android;

import com.crashlytics.android.answers.Answers;

public class Crashlytics {
    private static final Crashlytics INSTANCE = new Crashlytics();

    public final Answers answers = new Answers();

    public static Crashlytics getInstance() {
        return INSTANCE;
    }
}
