/*
 * Holds one static lookup behind a private constructor; getTimeZone returns null for every context
 * passed in.
 */
package o;

import android.content.Context;

import java.util.SimpleTimeZone;

/**
 * The time zone the older fines screens show dates in. The current app keeps no zone of its own
 * (its fines lists use the device's zone), so there is none: callers keep the device's zone.
 */
public final class TimeZoneUtils {

    private TimeZoneUtils() {
    }

    /**
     * Callers must expect null here.
     */
    public static SimpleTimeZone getTimeZone(Context context) {
        return null;
    }
}
