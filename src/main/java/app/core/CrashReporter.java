/*
 * Uncaught-exception handler that sends each throwable, labelled with its tag, to the error
 * channel of the AppCore host's logger; synchronized, so simultaneous crashes are logged one at a
 * time.
 */
package app.core;

public final class CrashReporter
        implements Thread.UncaughtExceptionHandler {

    public final AppCore logger;

    public final String tag;

    public CrashReporter(AppCore appcore, String s) {
        logger = appcore;
        ArgumentChecks.checkArgument(s);
        tag = s;
    }

    @Override
    public final synchronized void uncaughtException(Thread thread, Throwable throwable) {
        logger.host.getLogger().getErrorChannel().log(tag, throwable);
    }
}
