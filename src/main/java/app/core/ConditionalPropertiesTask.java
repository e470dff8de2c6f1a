/*
 * Fetches conditional properties for an origin and property name from the client's bound
 * measurement service, then passes the result to the callback through the host's result sender. If
 * no service is connected, an error is logged and the task returns early. A remote exception is
 * also logged. In both cases the finally block still sends the list.
 */
package app.core;

import android.os.RemoteException;

import com.google.android.gms.measurement.internal.zzq;

import java.util.ArrayList;

public final class ConditionalPropertiesTask implements Runnable {
    public final ServiceClient client;
    public final String origin;
    public final String propertyName;
    public final zzq appMetadata;
    public final PropertiesCallback callback;

    public ConditionalPropertiesTask(ServiceClient client, String origin, String propertyName, zzq appMetadata,
            PropertiesCallback callback) {
        this.client = client;
        this.origin = origin;
        this.propertyName = propertyName;
        this.appMetadata = appMetadata;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Starts empty, so the finally block has a list to send if the lookup never completes.
        ArrayList list = new ArrayList();
        try {
            ServiceClient serviceClient = this.client;
            MeasurementService service = ServiceClient.getService(serviceClient);
            if (service == null) {
                serviceClient.host.logger().error().log("Failed to get conditional properties; not connected to service", this.origin, this.propertyName);
                return;
            }
            Preconditions.checkNotNull(this.appMetadata);
            list = PropertyLists.toArrayList(service.getConditionalProperties(this.origin, this.propertyName, this.appMetadata));
            // Reached only after a successful fetch; early returns and exceptions skip it.
            ServiceClient.onServiceUsed(this.client);
        } catch (RemoteException e) {
            this.client.host.logger().error().logWithError("Failed to get conditional properties; remote exception", this.origin, this.propertyName, e);
        } finally {
            // The callback always receives a list, empty when the call failed
            this.client.host.resultSender().send(this.callback, list);
        }
    }
}
