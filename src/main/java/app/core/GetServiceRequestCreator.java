/*
 * Turns a GetServiceRequest into parcel data and back. Each value travels under a numeric key.
 * createFromParcel reads keyed fields in any order until it reaches the end position, and
 * writeToParcel emits the same keys 1 to 8 and 10 to 15. Keys and constructor arguments line up,
 * so a value written under key 13 comes back as fourthInt. Adding a field means giving it the same
 * key in both methods.
 */
package app.core;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Android Parcelable {@code Parcelable.Creator} for {@code GetServiceRequest}.
 */
public final class GetServiceRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The returned value is the end position of this object's data, and the loop below runs
        // until the parcel position reaches it.
        int validateObjectHeader = SafeParcelReader.B(parcel);
        // The scopes and both feature arrays start from static values on GetServiceRequest, so a
        // parcel without key 6, 10 or 11 still yields those arrays. The bundle starts empty rather
        // than null.
        Scope[] scopes = GetServiceRequest.o_3;
        Bundle bundle = new Bundle();
        Feature[] features = GetServiceRequest.p;
        Feature[] moreFeatures = features;
        // The strings, binder and account stay null and the numbers stay 0 or false whenever their
        // key is absent.
        String firstString = null;
        IBinder binder = null;
        Account account = null;
        String lastString = null;
        int firstInt = 0;
        int secondInt = 0;
        int thirdInt = 0;
        boolean firstFlag = false;
        int fourthInt = 0;
        boolean secondFlag = false;
        // Fields may arrive in any order. If a key repeats, the later value overwrites the earlier
        // one.
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.t(parcel);
            switch (SafeParcelReader.l(readHeader)) {
                case 1:
                    firstInt = SafeParcelReader.v(parcel, readHeader);
                    break;
                case 2:
                    secondInt = SafeParcelReader.v(parcel, readHeader);
                    break;
                case 3:
                    thirdInt = SafeParcelReader.v(parcel, readHeader);
                    break;
                case 4:
                    firstString = SafeParcelReader.f(parcel, readHeader);
                    break;
                case 5:
                    binder = SafeParcelReader.u(parcel, readHeader);
                    break;
                case 6:
                    scopes = (Scope[]) SafeParcelReader.i(parcel, readHeader, Scope.CREATOR);
                    break;
                case 7:
                    bundle = SafeParcelReader.a(parcel, readHeader);
                    break;
                case 8:
                    account = (Account) SafeParcelReader.e(parcel, readHeader, Account.CREATOR);
                    break;
                case 10:
                    features = (Feature[]) SafeParcelReader.i(parcel, readHeader, Feature.CREATOR);
                    break;
                case 11:
                    moreFeatures = (Feature[]) SafeParcelReader.i(parcel, readHeader, Feature.CREATOR);
                    break;
                case 12:
                    firstFlag = SafeParcelReader.m(parcel, readHeader);
                    break;
                case 13:
                    fourthInt = SafeParcelReader.v(parcel, readHeader);
                    break;
                case 14:
                    secondFlag = SafeParcelReader.m(parcel, readHeader);
                    break;
                case 15:
                    lastString = SafeParcelReader.f(parcel, readHeader);
                    break;
                // Keys with no case, such as 9, go to this call, so they leave every local above
                // at its current value.
                default:
                    SafeParcelReader.A(parcel, readHeader);
                    break;
            }
        }
        SafeParcelReader.k(parcel, validateObjectHeader);
        // The arguments follow key order 1 to 8, then 10 to 15. For example, key 11 lands in
        // moreFeatures as the tenth argument.
        return new GetServiceRequest(firstInt, secondInt, thirdInt, firstString, binder, scopes, bundle, account, features, moreFeatures, firstFlag, fourthInt, secondFlag, lastString);
    }

    @Override
    public final Object[] newArray(int size) {
        return new GetServiceRequest[size];
    }

    /**
     * Writes each field of the request under the key createFromParcel expects. The header returned
     * by beginObject must be passed to finishObject after the last field so the object's extent is
     * recorded. Key 9 is never written, which matches the reader having no case for it.
     */
    public static void writeToParcel(GetServiceRequest request, Parcel parcel, int flags) {
        int header = ParcelFieldWriter.beginObject(parcel);
        ParcelFieldWriter.writeInt(parcel, 1, request.a_4);
        ParcelFieldWriter.writeInt(parcel, 2, request.b_3);
        ParcelFieldWriter.writeInt(parcel, 3, request.c);
        ParcelFieldWriter.writeString(parcel, 4, request.d, false);
        ParcelFieldWriter.writeBinder(parcel, 5, request.e, false);
        ParcelFieldWriter.writeTypedArray(parcel, 6, request.f, flags, false);
        ParcelFieldWriter.writeBundle(parcel, 7, request.g, false);
        ParcelFieldWriter.writeParcelable(parcel, 8, request.h, flags, false);
        ParcelFieldWriter.writeTypedArray(parcel, 10, request.i, flags, false);
        ParcelFieldWriter.writeTypedArray(parcel, 11, request.j, flags, false);
        ParcelFieldWriter.writeBoolean(parcel, 12, request.k);
        ParcelFieldWriter.writeInt(parcel, 13, request.l);
        ParcelFieldWriter.writeBoolean(parcel, 14, request.m);
        ParcelFieldWriter.writeString(parcel, 15, request.l(), false);
        ParcelFieldWriter.finishObject(parcel, header);
    }
}
