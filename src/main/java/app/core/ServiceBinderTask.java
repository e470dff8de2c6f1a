/*
 * Hands a connected IBinder to a ServiceBinderState under that object's lock. A null binder or a
 * RemoteException fails it with code 0. Otherwise the binder is wrapped in a RemoteServiceProxy,
 * state is set to 2 and sendPending is called.
 */
package app.core;

import android.os.IBinder;
import android.os.RemoteException;

public final class ServiceBinderTask implements Runnable {
    public final ServiceBinderState connection;
    public final IBinder binder;

    public ServiceBinderTask(ServiceBinderState serviceBinderState, IBinder iBinder) {
        this.connection = serviceBinderState;
        this.binder = iBinder;
    }

    @Override
    public final void run() {
        ServiceBinderState serviceBinderState = this.connection;
        IBinder iBinder = this.binder;
        synchronized (serviceBinderState) {
            if (iBinder == null) {
                serviceBinderState.fail(0, "Null service connection");
                return;
            }
            try {
                serviceBinderState.serviceProxy = new RemoteServiceProxy(iBinder);
                // The proxy is stored before state changes and sendPending runs, all inside the
                // same lock.
                serviceBinderState.state = 2;
                serviceBinderState.sendPending();
            } catch (RemoteException e) {
                serviceBinderState.fail(0, e.getMessage());
            }
        }
    }
}
