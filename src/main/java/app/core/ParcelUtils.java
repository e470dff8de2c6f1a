/*
 * Writes nested values as a flag followed by their fields, which ParcelHelper reads back. It also
 * reads values in the framework's class-tagged format and writes binder interfaces. The reader
 * uses the expected class's own class loader, so the parcel can load the concrete class named in
 * the data.
 */
package app.core;

import android.os.Build;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reading and writing nested parcelables and binder interfaces.
 */
public abstract class ParcelUtils {

    /**
     * Reads a value written with Parcel.writeParcelable; null when null was written.
     */
    @SuppressWarnings({"deprecation", "unchecked"})
    public static <T extends Parcelable> T readParcelable(Parcel parcel, Class<T> clazz) {
        ClassLoader loader = clazz.getClassLoader();
        // From API 33 the overload that takes the expected class is used. Older releases fall back
        // to the deprecated untyped read plus an unchecked cast.
        if (Build.VERSION.SDK_INT >= 33) {
            return parcel.readParcelable(loader, clazz);
        }
        return (T) parcel.readParcelable(loader);
    }

    /**
     * Writes a presence flag (0 for null, 1 otherwise) and then the value's own fields, as read
     * back by ParcelHelper.readParcelable with the value's creator.
     */
    public static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            // Flags 0 means the value is written as an ordinary nested field, without the
            // return-value flag.
            value.writeToParcel(parcel, 0);
        }
    }

    /**
     * Writes the interface's binder, or null.
     */
    public static void writeStrongInterface(Parcel parcel, IInterface value) {
        // A null interface writes a null binder, which a reader receives back as null.
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }
}
