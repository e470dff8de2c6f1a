/*
 * Adapts a PendingTask into a Task by attaching a callback that maps its result and completes an
 * InstallListener.
 */
package app.core;

public abstract class TaskHelper {
    public static final ResultExecutor DEFAULT_EXECUTOR = new DefaultResultExecutor();

    public interface ResultFunction {
        Object compute(OperationResult result);
    }

    public static Task runTaskDefault(PendingTask task) {
        return runTask(task, new DefaultResultFunction());
    }

    public static Task runTask(final PendingTask task, final ResultFunction function) {
        final ResultExecutor executor = DEFAULT_EXECUTOR;
        InstallListener tcs = new InstallListener();
        // The callback completes tcs later, so the returned Task may still be pending when this
        // method returns.
        task.addCallback(new TaskCallback(task, tcs, function, executor));
        return tcs.getTask();
    }
}
