/*
 * Callbacks an implementer receives at the start, stop and destroy lifecycle points.
 */
package app.core;

public interface LifecycleObserver {
    void onStart();

    void onStop();

    void onDestroy();
}
