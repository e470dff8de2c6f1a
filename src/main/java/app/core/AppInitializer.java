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
     * The AppMetrica key. This build has none, so AnalyticsTracker does not activate AppMetrica
     * and its events are not sent.
     */
    private static final String APP_METRICA_ID = null;

    private static boolean initialized;

    private AppInitializer() {
    }

    public static synchronized void init(Context context) {
        if (initialized || context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();

        FinesHelper.init(appContext);

        if (appContext instanceof Application) {
            AnalyticsTracker.INSTANCE.init((Application) appContext, new LogcatLogger(), APP_METRICA_ID);
        }

        initialized = true;
    }

    /**
     * The tracker's logger, written to logcat.
     */
    private static final class LogcatLogger implements AppLogger {

        @Override
        public void logError(String message, String stackTrace, Throwable throwable) {
            Logger.logError(TAG, message + "\n" + stackTrace, throwable);
        }

        @Override
        public void logInfo(String tag, String message) {
            Logger.info(tag, message);
        }

        @Override
        public void logWarning(String tag, String message) {
            Log.w(tag, String.valueOf(message));
        }
    }
}
