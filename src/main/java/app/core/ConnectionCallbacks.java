/*
 * Client contract adding result-listener registration and a suspension callback.
 */
package app.core;

public interface ConnectionCallbacks extends ApiSpec.Client {
    void onResult(ResultListener listener);

    void onConnectionSuspended();
}
