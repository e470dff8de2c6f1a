/*
 * Carries the screen and its pending fragment transaction from the moment loading starts until
 * onSettingsLoaded, which shows the main fragment with that same transaction.
 */
package common;

import androidx.fragment.app.FragmentTransaction;

import main.java.org.reactivephone.ui.CheckFinesActivity;

/**
 * Told by AppSettings.loadSettings when the signed-in user's data has been loaded; then shows the
 * fines check screen's main fragment with the transaction the screen handed over.
 */
public class SettingsLoadCallback {

    private final CheckFinesActivity activity;
    private final FragmentTransaction transaction;

    public SettingsLoadCallback(CheckFinesActivity activity, FragmentTransaction transaction) {
        this.activity = activity;
        this.transaction = transaction;
    }

    public void onSettingsLoaded() {
        // The load can finish after the user has left the screen; an activity that is finishing or
        // destroyed gets no fragment.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            CheckFinesActivity.showMainFragment(activity, transaction);
        }
    }
}
