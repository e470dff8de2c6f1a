/*
 * Reads the app's version name and code from the package manager. It keeps the code the app was
 * first installed with in the shared preferences from PreferencesProvider. init writes that record
 * once; getInstallVersionCode calls init first, so readers never need to. isNewUser compares the
 * record with the running code, and getAppInfo packs the version data into a JSON string.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.pm.PackageInfoCompat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's own version, and the version it was first installed with. The install version is
 * recorded by init on the first start: the current version code on a fresh install, 0 when the app
 * was already there before it kept the record (an update from an older version).
 */
public final class AppInfo {

    public static final String APPLICATION = "android-penalty";

    static final String KEY_INSTALL_VERSION_CODE = "install_version_code";

    private AppInfo() {
    }

    /**
     * Any failure, including runtime ones, yields null; each caller turns null into "" or 0
     * instead of throwing.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Records the install version once; later calls change nothing.
     */
    public static void init(Context context) {
        SharedPreferences prefs = PreferencesProvider.getPreferences(context);
        // Uses contains rather than a value check, so a stored 0 also counts as recorded and is
        // never rewritten.
        if (prefs.contains(KEY_INSTALL_VERSION_CODE)) {
            return;
        }
        PackageInfo info = packageInfo(context);
        // A fresh install has never been updated, so both times are the same.
        boolean freshInstall = info != null && info.firstInstallTime == info.lastUpdateTime;
        // Example: a fresh install of code 4968 stores 4968; an update from an older build, or an
        // unreadable package, stores 0.
        prefs.edit().putInt(KEY_INSTALL_VERSION_CODE, freshInstall ? versionCode(context) : 0).apply();
    }

    /**
     * The version name, e.g. "8.5.8"; "" when the package cannot be read.
     */
    public static String versionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppVersion(Context context) {
        return versionName(context);
    }

    /**
     * The version code, e.g. 4968; 0 when the package cannot be read.
     */
    public static int versionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // The long version code is narrowed to int by the cast.
        return info == null ? 0 : (int) PackageInfoCompat.getLongVersionCode(info);
    }

    public static int getVersionCode(Context context) {
        return versionCode(context);
    }

    /**
     * The version code the app was first installed with; 0 for installs that predate the record.
     */
    public static int getInstallVersionCode(Context context) {
        init(context);
        return PreferencesProvider.getPreferences(context).getInt(KEY_INSTALL_VERSION_CODE, 0);
    }

    /**
     * True when this version is the one the app was first installed with.
     */
    public static boolean isNewUser(Context context) {
        // With 4968 recorded, this is true until an update to e.g. 4970; a recorded 0 makes it
        // false whenever the package can be read.
        return getInstallVersionCode(context) == versionCode(context);
    }

    /**
     * The app as the push subscription describes it, e.g.
     * {"application":"android-penalty","version":"8.5.8","build":4968,"os":"14"}.
     */
    public static String getAppInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("application", APPLICATION);
            json.put("version", versionName(context));
            json.put("build", versionCode(context));
            // The release string of Android, e.g. "14".
            json.put("os", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            // On a JSON error the result is empty rather than a partly filled object.
            return "";
        }
        return json.toString();
    }
}
