/*
 * Offers several names per log level so each caller can use whichever it knows: d, debug and log
 * write at debug level, info and logMessage at info level, and error and logError at error level.
 */
package app.core;

import android.util.Log;

/**
 * Static wrapper around android.util.Log: every call takes a tag and a message. A null message is
 * written as "null", since Log refuses a null message.
 */
public abstract class Logger {

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void logMessage(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    public static void logError(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    public static void logException(String tag, Throwable throwable) {
        // The throwable's own string form, its class name and message, serves as the log message.
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
