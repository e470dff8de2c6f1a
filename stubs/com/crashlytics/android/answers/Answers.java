// A stand-in for Fabric Answers (events of the Crashlytics SDK), which no registry serves; it records nothing.
package com.crashlytics.android.answers;

public class Answers {
    public void logCustom(CustomEvent event) {
    }
}
