/*
 * Keeps the ads flag in a private preferences file of its own, under one boolean key, behind two
 * static methods.
 */
package common;

import android.content.Context;

/**
 * Whether the app shows ads: yes until the purchase that disables them has been found.
 */
public final class AdsStatus {
    private static final String PREFS = "AdsStatus";

    private AdsStatus() {
    }

    public static boolean isAdsEnabled(Context context) {
        // A missing key reads as true, so ads are enabled on a fresh install.
        return context.getSharedPreferences(PREFS, 0).getBoolean("adsEnabled", true);
    }

    public static void setAdsEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS, 0).edit().putBoolean("adsEnabled", enabled).apply();
    }
}
