package app.core;

/**
 * Four independent queries; nothing here requires exactly one of them to be true.
 */
public interface StateFlags {
    boolean isAvailable();
    boolean isError();
    boolean isLoading();
    boolean isCompleted();
}
