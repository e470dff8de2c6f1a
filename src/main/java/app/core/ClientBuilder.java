/*
 * Factory that builds a ServiceClient from the given context, looper, settings and listeners; obj
 * must be a ClientOptions or the cast throws.
 */
package app.core;

import android.content.Context;
import android.os.Looper;

public final class ClientBuilder extends ApiSpec.AbstractClientBuilder {
    @Override
    public final ApiSpec.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object obj, ConnectionListener connectionListener, ConnectionFailureListener failureListener) {
        return new ServiceClient(context, looper, clientSettings, (ClientOptions) obj, connectionListener, failureListener);
    }
}
