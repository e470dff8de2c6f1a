/*
 * Abstract base whose subclasses supply a Compose runtime State object.
 */
package app.core;

public abstract class StateHolder {
    public abstract androidx.compose.runtime.State getState();
}
