/*
 * Receives binder transactions for the IGmsCallbacks descriptor and turns each into a call to one
 * of three abstract callbacks. Codes 1 and 3 carry a status int, a binder and an extra object.
 * Code 2 carries a status int and a Bundle.
 */
package app.core;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.common.internal.zzj;

public abstract class GmsCallbacksStub extends BinderStub implements GmsCallbacks {
    public GmsCallbacksStub() {
        super("com.google.android.gms.common.internal.IGmsCallbacks");
    }

    /**
     * Each case reads its arguments in the order the sender wrote them and checks that the parcel
     * was fully consumed before calling the callback. Unknown codes return false without writing a
     * reply.
     */
    @Override
    public final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) {
        switch (i) {
            case 1:
                int readInt = parcel.readInt();
                IBinder readStrongBinder = parcel.readStrongBinder();
                Bundle bundle = (Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR);
                ParcelHelper.ensureFullyRead(parcel);
                onInitComplete(readInt, readStrongBinder, bundle);
                break;
            case 2:
                int readInt2 = parcel.readInt();
                Bundle bundle2 = (Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR);
                ParcelHelper.ensureFullyRead(parcel);
                onBundleResult(readInt2, bundle2);
                break;
            case 3:
                int readInt3 = parcel.readInt();
                IBinder readStrongBinder2 = parcel.readStrongBinder();
                zzj connectionInfo = (zzj) ParcelHelper.readParcelable(parcel, zzj.CREATOR);
                ParcelHelper.ensureFullyRead(parcel);
                onInitCompleteWithConnectionInfo(readInt3, readStrongBinder2, connectionInfo);
                break;
            default:
                return false;
        }
        // A successful dispatch writes an empty exception header into the reply, so the caller
        // sees the call as completed.
        parcel2.writeNoException();
        return true;
    }
}
