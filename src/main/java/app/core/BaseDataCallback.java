/*
 * Abstract base that implements DataChannel.Callback, adds no members, and is meant for
 * subclasses.
 */
package app.core;

public abstract class BaseDataCallback implements DataChannel.Callback {
}
