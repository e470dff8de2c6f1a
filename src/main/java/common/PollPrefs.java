/*
 * Wraps a private preferences file with typed fields for the poll's three values. Each accessor
 * returns a field bound to its key and default, and reads and writes go through that field.
 */
package common;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * State of the "why not paid" poll (PollNotPayActivity): how often it was shown, whether it is ready
 * to show and whether it is waiting to be shown. Kept in its own preferences file.
 */
public class PollPrefs extends SharedPreferencesHelper {

    public PollPrefs(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        super(context.getSharedPreferences("PollPrefs", 0));
    }

    public BooleanPrefField pollReady() {
        return booleanField("pollReady", false);
    }

    public IntPrefField pollCounter() {
        return intField("pollCounter", 0);
    }

    public BooleanPrefField pollPending() {
        return booleanField("pollPending", false);
    }
}
