/*
 * Holds coroutine dispatchers. Each is captured once in a static field when the class loads and is
 * then handed out through static getters. The default dispatcher serves as the primary one. The IO
 * dispatcher backs both the io and the background slots, so callers of io() and background() share
 * the same pool. The main dispatcher is kept for UI work and is also returned, fetched afresh, by
 * getLogger.
 */
package app.core;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;

public final class AppDispatchers {
    public static final AppDispatchers INSTANCE = new AppDispatchers();
    public static final CoroutineDispatcher primaryDispatcher = Dispatchers.getDefault();
    public static final CoroutineDispatcher ioDispatcher = Dispatchers.getIO();
    public static final CoroutineDispatcher backgroundDispatcher = Dispatchers.getIO();
    /** The main (UI) thread's dispatcher. */
    public static final CoroutineDispatcher mainDispatcher = kotlinx.coroutines.Dispatchers.getMain();

    /**
     * The name says logger, but this returns the main dispatcher.
     */
    public static final MainCoroutineDispatcher getLogger() {
        return Dispatchers.getMain();
    }

    public static final CoroutineDispatcher io() {
        return ioDispatcher;
    }

    public static final CoroutineDispatcher background() {
        return backgroundDispatcher;
    }

    public static final CoroutineDispatcher getPrimaryDispatcher() {
        return primaryDispatcher;
    }

    public static final CoroutineDispatcher getBackgroundDispatcher() {
        return backgroundDispatcher;
    }
}
