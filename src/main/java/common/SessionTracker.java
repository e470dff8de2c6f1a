/*
 * Static tracking calls with empty bodies: each accepts its arguments and returns at once, so
 * callers can keep calling them without any effect.
 */
package common;

import android.content.Context;

/**
 * Session marks of the older screens: current screen, session start, errors of the fines list.
 * No report stands behind them, so nothing is sent.
 */
public abstract class SessionTracker {

    public static void startNewSession(boolean firstStart) {
    }

    public static void setCurrentScreen(Context context, String screenName) {
    }

    public static void setRphApiUsed(boolean used) {
    }

    public static void trackError(Context context, String errorText, boolean rphApiUsed) {
    }

    public static void trackRegion(String regionName) {
    }
}
