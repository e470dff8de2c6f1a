/*
 * Logging contract for errors carrying stack text, plus tagged info and warnings.
 */
package app.core;

public interface AppLogger {
    void logError(String message, String stackTrace, Throwable throwable);

    void logInfo(String tag, String message);

    void logWarning(String tag, String message);
}
