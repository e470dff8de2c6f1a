/*
 * Sets up process-wide services once: both fines stores from the application context, then the
 * analytics tracker, which also gets a logger that writes to logcat.
 */
package app.core;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * What the app's start needs before the first screen routes: the fines store and the analytics
 * tracker. Welcome calls init from onCreate, before AnalyticsActivity.onStart asks the tracker for a
 * new session (which reads the tracker's logger). Later calls in the same process do nothing.
 */
public final class AppInitializer {

    private static final String TAG = "AppAnalytics";

    /**
     * The AppMetrica key: the system property appmetrica.key. This build ships none; without it AppMetrica is
     * activated under the all-zero key, which belongs to no account, so the report calls that need an activated
     * AppMetrica work.
     */
    private static final String APP_METRICA_ID = System.getProperty("appmetrica.key", "00000000-0000-0000-0000-000000000000");

    /**
     * Written and read only inside the synchronized init, so the class lock guards it.
     */
    private static boolean initialized;

    private AppInitializer() {
    }

    public static synchronized void init(Context context) {
        // A null context returns without setting the flag, so a later call with a real context
        // still initializes.
        if (initialized || context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();

        FinesHelper.init(appContext);
        FineRepository.init(appContext);

        // The tracker needs an Application; if the application context is some other kind of
        // Context, the stores are ready and the tracker is skipped.
        if (appContext instanceof Application) {
            AnalyticsTracker.INSTANCE.init((Application) appContext, new LogcatLogger(), APP_METRICA_ID);
            AnalyticsTracker.INSTANCE.setEnabled(true);
        }

        // Set last, so an exception from any init step leaves the flag false and the next call
        // tries again.
        initialized = true;
    }

    /**
     * The tracker's logger, written to logcat.
     */
    private static final class LogcatLogger implements AppLogger {

        @Override
        public void logError(String message, String stackTrace, Throwable throwable) {
            // Message and stack trace go out as one entry under TAG, one line apart, whatever tag
            // the caller used.
            Logger.logError(TAG, message + "\n" + stackTrace, throwable);
        }

        @Override
        public void logInfo(String tag, String message) {
            Logger.info(tag, message);
        }

        @Override
        public void logWarning(String tag, String message) {
            // String.valueOf turns a null message into the text null, so Log.w always gets a
            // message.
            Log.w(tag, String.valueOf(message));
        }
    }
}
