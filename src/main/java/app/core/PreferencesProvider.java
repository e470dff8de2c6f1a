/*
 * Wraps PreferenceManager behind static calls; the private constructor keeps the class from being
 * instantiated.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The app's default shared preferences. The three getters are one and the same file, so a value
 * written through one of them is read back through any other.
 */
public final class PreferencesProvider {

    private PreferencesProvider() {
    }

    public static SharedPreferences getPreferences(Context context) {
        // The default file is named after the package, so any Context of the app, activity or
        // application, opens the same store.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences get(Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences getDefault(Context context) {
        return getPreferences(context);
    }
}
