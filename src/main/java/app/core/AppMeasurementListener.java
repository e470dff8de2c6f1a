/*
 * Forwards each measurement event to a remote EventHandler and keeps a failed remote call away
 * from the caller. A RemoteException is logged as a warning through the dynamite service's core,
 * or dropped when that core is null.
 */
package app.core;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

public final class AppMeasurementListener implements MeasurementEventListener {
    public final AppMeasurementDynamiteService dynamiteService;
    public final EventHandler service;

    public AppMeasurementListener(AppMeasurementDynamiteService dynamiteService, EventHandler service) {
        this.dynamiteService = dynamiteService;
        this.service = service;
    }

    @Override
    public final void onEvent(String origin, String name, Bundle params, long timestamp) {
        // Catching here means a failing remote handler never stops the code that dispatched the
        // event.
        try {
            this.service.onEvent(origin, name, params, timestamp);
        } catch (RemoteException e) {
            MeasurementCore core = this.dynamiteService.a;
            if (core != null) {
                core.getLogger().warning().log("Event listener threw exception", e);
            }
        }
    }
}
