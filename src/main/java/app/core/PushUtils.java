/*
 * Reads the flag that marks a session as opened from a push.
 */
package app.core;

import android.content.Context;

/**
 * Whether the current session was opened from a push notification, as the analytics events label
 * their source. The mark lives in the default preferences under "opened_from_push"; while nothing
 * has set it, sessions count as not opened from a push.
 */
public final class PushUtils {

    static final String KEY_OPENED_FROM_PUSH = "opened_from_push";

    private PushUtils() {
    }

    public static boolean isPushSource(Context context) {
        // A null context gives false without reading preferences, the same answer as an unset key.
        return context != null
                && PreferencesProvider.getPreferences(context).getBoolean(KEY_OPENED_FROM_PUSH, false);
    }
}
