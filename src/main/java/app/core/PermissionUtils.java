/*
 * Gives screens one entry point for the framework's rationale check, passing the activity and
 * permission straight to ActivityCompat. It keeps no state and never requests a permission itself.
 */
package app.core;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public final class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * True when the user has denied the permission before without "don't ask again", so an
     * explanation should come before the next request. False after a permanent denial and before
     * the first request.
     */
    public static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
