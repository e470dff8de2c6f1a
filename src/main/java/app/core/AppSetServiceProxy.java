/*
 * Client-side binder proxy for the app set ID service: it tags each transaction with the service's
 * interface descriptor and sends a request plus a callback as transaction code 1.
 */
package app.core;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.appset.zza;

public final class AppSetServiceProxy extends BaseProxy {

    public AppSetServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.appset.internal.IAppSetService");
    }

    public final void getAppSetIdInfo(zza request, AppSetCallback appSetCallback) {
        Parcel parcel = obtainParcel();
        ParcelUtils2.writeParcelable(parcel, request);
        ParcelUtils2.writeInterface(parcel, appSetCallback);
        transact(1, parcel);
    }
}
