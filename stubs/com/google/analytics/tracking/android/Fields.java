// A stand-in for Google Analytics v3's Fields (its jar is served by no registry): the hit parameter names
// that the app sets.
package com.google.analytics.tracking.android;

public class Fields {
    public static final String SCREEN_NAME = "&cd";
}
