package app.core;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every parcel starts with the fixed service descriptor token.
 */
public abstract class InAppReviewStub implements IInterface {
    public final IBinder binder;
    public final String descriptor;

    // The descriptor argument is ignored; the service descriptor is fixed.
    public InAppReviewStub(IBinder iBinder, String str) {
        this.binder = iBinder;
        this.descriptor = "com.google.android.play.core.inappreview.protocol.IInAppReviewService";
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    public final Parcel createParcel() {
        Parcel obtain = Parcel.obtain();
        // The token must come first so the receiving side can verify the interface before reading
        // any arguments.
        obtain.writeInterfaceToken(this.descriptor);
        return obtain;
    }

    // Always sends transaction code 2 as a one-way call, whatever code is passed.
    public final void transactAndRecycle(int i, Parcel parcel) throws RemoteException {
        // finally recycles the parcel even when transact throws, so callers must not touch it
        // afterwards.
        try {
            this.binder.transact(2, parcel, null, 1);
        } finally {
            parcel.recycle();
        }
    }
}
