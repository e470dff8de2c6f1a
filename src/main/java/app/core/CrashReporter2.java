/*
 * A singleton that forwards throwables to AppMetrica's error reporting. report, logException and
 * reportException are plain aliases of recordException, and logError adds a tag and message of its
 * own. Every method swallows any exception thrown by AppMetrica, so reporting can never break the
 * caller's flow.
 */
package app.core;

import io.appmetrica.analytics.AppMetrica;

/**
 * Sends caught exceptions to the analytics error log, as ArticleStorage does for its own failures.
 * Nothing is thrown back to the caller.
 */
public final class CrashReporter2 {

    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static final CrashReporter2 INSTANCE = new CrashReporter2();

    private CrashReporter2() {
    }

    public static CrashReporter2 getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        // A null throwable is dropped here, and so is a null passed through any of the three
        // aliases.
        if (throwable == null) {
            return;
        }
        try {
            // String.valueOf turns a null message into the text "null", so AppMetrica always
            // receives a non-null message string.
            AppMetrica.reportError(String.valueOf(throwable.getMessage()), throwable);
        } catch (Exception ignored) {
        }
    }

    public void report(Throwable throwable) {
        recordException(throwable);
    }

    public void logException(Throwable throwable) {
        recordException(throwable);
    }

    public void reportException(Throwable throwable) {
        recordException(throwable);
    }

    public void logError(String tag, String message, Throwable throwable) {
        try {
            // The message is sent as "tag: message", e.g. "Storage: save failed".
            AppMetrica.reportError(tag + ": " + message, throwable);
        } catch (Exception ignored) {
        }
    }
}
