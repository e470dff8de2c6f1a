/*
 * Sends sign-in and sign-out requests to the ISignInService binder.
 */
package app.core;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class SignInServiceProxy extends BinderProxy {
    public SignInServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.auth.api.signin.internal.ISignInService");
    }

    /**
     * The callbacks binder is written before the options, and the service reads them in that
     * order. Transaction code 102 selects sign-in.
     */
    public final void signIn(SignInCallbacks signInCallbacks, GoogleSignInOptions googleSignInOptions) throws RemoteException {
        Parcel parcel = createParcel();
        ParcelUtils.writeStrongInterface(parcel, signInCallbacks);
        ParcelUtils.writeParcelable(parcel, googleSignInOptions);
        transactAndRecycle(102, parcel);
    }

    /**
     * Same payload layout as signIn, with transaction code 103 for sign-out.
     */
    public final void signOut(SignInCallbacks signInCallbacks, GoogleSignInOptions googleSignInOptions) throws RemoteException {
        Parcel parcel = createParcel();
        ParcelUtils.writeStrongInterface(parcel, signInCallbacks);
        ParcelUtils.writeParcelable(parcel, googleSignInOptions);
        transactAndRecycle(103, parcel);
    }
}
