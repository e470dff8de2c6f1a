/*
 * Reads a zai object from parcel data. It loops over keyed fields until the end position. Key 1
 * fills an int, key 2 fills a nested zat through its CREATOR, and other keys go to the default
 * reader call. Absent keys leave 0 and null.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.zat;
import com.google.android.gms.signin.internal.zai;

/**
 * Android Parcelable {@code Parcelable.Creator} for {@code zai}.
 */
public final class SignInResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.B(parcel);
        int intValue = 0;
        zat nestedValue = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.t(parcel);
            int fieldId = SafeParcelReader.l(readHeader);
            // Field order in the parcel doesn't matter. If a key repeats, the later value replaces
            // the earlier one.
            if (fieldId == 1) {
                intValue = SafeParcelReader.v(parcel, readHeader);
            } else if (fieldId != 2) {
                SafeParcelReader.A(parcel, readHeader);
            } else {
                nestedValue = (zat) SafeParcelReader.e(parcel, readHeader, zat.CREATOR);
            }
        }
        SafeParcelReader.k(parcel, validateObjectHeader);
        return new zai(intValue, nestedValue);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zai[size];
    }
}
