/*
 * Keeps one boolean flag in the preferences from PreferencesProvider. isCompleted reads it and
 * gives false on a fresh install. markCompleted sets it to true through apply, which updates
 * memory at once and writes to disk in the background. Nothing here clears the flag.
 */
package app.core;

import android.content.Context;

/**
 * Whether the user has been through the start screens (the promo slider and the first document
 * step). Once marked, the app opens straight to the main screen.
 */
public final class OnboardingHelper {

    static final String KEY_COMPLETED = "onboarding_completed";

    private OnboardingHelper() {
    }

    public static boolean isCompleted(Context context) {
        return PreferencesProvider.getPreferences(context).getBoolean(KEY_COMPLETED, false);
    }

    public static void markCompleted(Context context) {
        PreferencesProvider.getPreferences(context).edit().putBoolean(KEY_COMPLETED, true).apply();
    }
}
