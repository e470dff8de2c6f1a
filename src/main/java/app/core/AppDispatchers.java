package app.core;

import kotlinx.coroutines.CoroutineDispatcher;

public final class AppDispatchers {
    public static final AppDispatchers INSTANCE = new AppDispatchers();
    /**
     * Fixed at class load; the getters always return these same instances.
     */
    public static final CoroutineDispatcher primaryDispatcher = SharedScheduler.INSTANCE;
    public static final CoroutineDispatcher ioDispatcher = kotlinx.coroutines.p.c;
    public static final CoroutineDispatcher backgroundDispatcher = IoScheduler.INSTANCE;

    /**
     * The name says logger, but this returns the dispatcher held by MainDispatcherHolder.
     */
    public static final MainDispatcher getLogger() {
        return MainDispatcherHolder.dispatcher;
    }

    public static final CoroutineDispatcher getPrimaryDispatcher() {
        return primaryDispatcher;
    }

    public static final CoroutineDispatcher getBackgroundDispatcher() {
        return backgroundDispatcher;
    }
}
