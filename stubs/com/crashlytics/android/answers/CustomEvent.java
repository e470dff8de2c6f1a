// A stand-in for a Fabric Answers custom event (its name only); nothing is sent.
package com.crashlytics.android.answers;

public class CustomEvent {
    private final String name;

    public CustomEvent(String name) {
        this.name = name;
    }
}
