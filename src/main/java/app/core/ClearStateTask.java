/*
 * Scheduled work that returns the holder's ServiceClient to a disconnected state: its state is
 * reset, its service reference cleared and its connected flag set to false.
 */
package app.core;

public final class ClearStateTask extends ScheduledTask {
    public final ClientCallback holder;

    public ClearStateTask(ClientCallback holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        ServiceClient.resetState(this.holder.client);
        ServiceClient.setService(this.holder.client, null);
        ServiceClient.setConnected(this.holder.client, false);
    }
}
