package com.yandex.metrica;

/** Handler for uncaught exceptions */
class UncaughtHandler implements Thread.UncaughtExceptionHandler {
    final Counter counter;

    UncaughtHandler(Counter counter) {
        this.counter = counter;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // With crash reporting off, the exception is not reported, only passed to the previous
        // handler.
        if (counter.config.isReportCrashesEnabled()) {
            if(Checks.isMetricaProcess(counter.context))
                counter.config.setMetricaProcessCrashed(true);
            counter.enqueueException(e);
        }

        // Delegate the call to the default handler
        Counter.defaultExceptionHandler.uncaughtException(t, e);
    }
}
