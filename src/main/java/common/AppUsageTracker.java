/*
 * One static getter reads Build.VERSION.SDK_INT, with no state and no setter.
 */
package common;

import android.os.Build;

/**
 * Its only callers are the generated onKeyDown of two older screens, which forward the back key
 * to onBackPressed while this value is below 5: the guard for platforms before API level 5, which
 * lack onBackPressed dispatch. The value is therefore the platform's API level, so the guard stays
 * off (and back is not handled twice) on every device the app runs on.
 */
public abstract class AppUsageTracker {

    public static int getLaunchCount() {
        // The value is fixed for the device, e.g. 34 on an API 34 device, so every call returns
        // the same number.
        return Build.VERSION.SDK_INT;
    }
}
