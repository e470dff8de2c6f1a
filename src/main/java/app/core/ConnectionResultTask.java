/*
 * Delivers a ConnectionResult to the callback registered for a broker. On success it marks the
 * broker as connecting, then either retries when the client is already connected or asks the
 * client to connect with its own binder. On failure, or when connecting throws SecurityException,
 * the callback gets onConnectionFailed.
 */
package app.core;

import com.google.android.gms.common.ConnectionResult;

public final class ConnectionResultTask implements  Runnable{
    public final ConnectionBroker broker;
    public final ConnectionResult result;

    public ConnectionResultTask(ConnectionBroker connectionBroker, ConnectionResult connectionResult) {
        this.broker = connectionBroker;
        this.result = connectionResult;
    }

    @Override
    public final void run() {
        // The callback is looked up in the broker's callback map under the broker's key; with no
        // entry the task does nothing at all.
        final BrokerCallback callback = (BrokerCallback) ClientRegistry.getMap(this.broker.callbacks).get(ConnectionBroker.getBrokerKey(this.broker));
        if (callback != null) {
            if (result.isSuccess()) {
                ConnectionBroker.setConnecting(this.broker, true);
                if (ConnectionBroker.getClient(this.broker).isConnected()) {
                    ConnectionBroker.retry(this.broker);
                    return;
                }
                try {
                    ConnectionBroker connectionBroker = this.broker;
                    ConnectionBroker.getClient(connectionBroker).connect(null,ConnectionBroker.getClient(connectionBroker).getBinder());
                    return;
                } catch (SecurityException e) {
                    ConnectionBroker.getClient(this.broker).logError("Failed to get service from broker.");
                    // A SecurityException is reported as a new ConnectionResult with code 10
                    // rather than the result this task was given.
                    callback.onConnectionFailed(new ConnectionResult(10), null);
                    return;
                }
            }
            callback.onConnectionFailed(result,null);
        }
    }
}
