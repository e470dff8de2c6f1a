/*
 * Deferred database query. Each call first runs prepare on the core reached through
 * MeasurementBinder.getCore(owner), then passes the three strings in order to that core's database
 * query and returns the result. Because the task is a Callable, the caller decides which thread
 * runs it and receives whatever query returns.
 */
package app.core;

import java.util.concurrent.Callable;

public final class DatabaseQueryTask implements Callable {
    public final MeasurementBinder owner;

    public final String firstArg;

    public final String secondArg;

    public final String thirdArg;

    public DatabaseQueryTask(MeasurementBinder owner, String firstArg, String secondArg, String thirdArg) {
        this.owner = owner;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    @Override
    public final Object call() {
        MeasurementBinder.getCore(owner).prepare();
        return MeasurementBinder.getCore(owner).getDatabase().query(firstArg, secondArg, thirdArg);
    }
}
