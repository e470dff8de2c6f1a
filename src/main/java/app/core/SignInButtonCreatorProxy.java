package app.core;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.internal.zax;

public final class SignInButtonCreatorProxy extends RemoteBinderProxy {
    public SignInButtonCreatorProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.common.internal.ISignInButtonCreator");
    }

    /**
     * Writes the token, wrapper and config in this order and sends transaction code 2; the remote
     * side reads the same order.
     */
    public final SignInButtonCreator createSignInButton(SignInButtonCreator wrapper, zax config) throws RemoteException {
        Parcel data = obtainAndWriteInterfaceToken();
        ParcelWriter.writeStrongInterface(data, wrapper);
        ParcelWriter.writeParcelable(data, config);
        Parcel reply = transactAndReadException(2, data);
        SignInButtonCreator result = SignInButtonCreator.Stub.asInterface(reply.readStrongBinder());
        // The binder must be read before the reply parcel is recycled.
        reply.recycle();
        return result;
    }
}
