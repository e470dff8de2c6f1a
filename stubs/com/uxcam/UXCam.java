// A stand-in for the UXCam session-recording SDK (no registry serves it): it records and sends
// nothing; each call does nothing.
package com.uxcam;

import android.view.View;

public final class UXCam {

    private UXCam() {
    }

    public static void addTagWithProperties(String tag) {
    }

    public static void occludeSensitiveScreen(boolean occlude) {
    }

    public static void occludeSensitiveView(View view) {
    }
}
