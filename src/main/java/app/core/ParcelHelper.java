/*
 * Reads back nested values and checks that a parcel was read to its end. readParcelable pairs with
 * ParcelUtils.writeParcelable: an int flag, then the fields. The two must be used together and at
 * the same position as the write. readParcelableCompat handles the other, class-tagged format by
 * delegating to ParcelUtils.readParcelable.
 */
package app.core;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reading parcelables written with a presence flag, and checking that a parcel was read to its
 * end.
 */
public abstract class ParcelHelper {

    /**
     * Reads the presence flag written by ParcelUtils.writeParcelable and then the value through
     * its creator; null when the flag is 0.
     */
    public static <T extends Parcelable> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        if (parcel.readInt() == 0) {
            return null;
        }
        return creator.createFromParcel(parcel);
    }

    /**
     * Reads a value written with Parcel.writeParcelable; null when null was written.
     */
    public static <T extends Parcelable> T readParcelableCompat(Parcel parcel, Class<T> clazz) {
        return ParcelUtils.readParcelable(parcel, clazz);
    }

    /**
     * Throws BadParcelableException when unread data is left in the parcel.
     */
    public static void ensureFullyRead(Parcel parcel) {
        // dataAvail counts the bytes between the read position and the end. Any positive value
        // means data was left behind, e.g. when the writer wrote one more field than the reader
        // read.
        if (parcel.dataAvail() > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + parcel.dataAvail());
        }
    }
}
