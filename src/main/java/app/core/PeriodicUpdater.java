/*
 * Decides when a subclass should reload one kind of data. needUpdate compares the stored time with
 * the clock. updateLastUpdateTime puts the new time into an editor that the caller commits. The
 * time for each key lives in the same preferences under the key plus a fixed suffix.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of stores that reload their data from the server now and then: each kind of data (key)
 * keeps the time of its last update in the store's preferences.
 */
public abstract class PeriodicUpdater {

    /**
     * The preferences that keep the data and the update times.
     */
    public abstract SharedPreferences getSharedPreferences(Context ctx);

    /**
     * True when the data under key was never updated, or when more than intervalMillis have
     * passed since its last update (or the clock went back before it).
     */
    protected boolean needUpdate(SharedPreferences prefs, long intervalMillis, String key) {
        long last = prefs.getLong(timeKey(key), 0L);
        long now = System.currentTimeMillis();
        // Example with an interval of 3 600 000: last is 10 000 000. At now 13 700 000 the gap is
        // 3 700 000, which exceeds the interval, so the data reloads. At now 9 000 000 the clock
        // is behind last, which also forces a reload.
        return last == 0L || now < last || now - last > intervalMillis;
    }

    /**
     * Stores now as the time of the last update of the data under key; the caller applies the
     * editor.
     */
    protected void updateLastUpdateTime(SharedPreferences.Editor editor, String key) {
        editor.putLong(timeKey(key), System.currentTimeMillis());
    }

    private static String timeKey(String key) {
        // A key such as "fines" keeps its time under "fines_last_update_time".
        return key + "_last_update_time";
    }
}
