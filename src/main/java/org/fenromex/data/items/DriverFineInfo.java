/*
 * Adds a distinct fine type on top of MyFineInfo with no fields of its own; both constructors and
 * writeToParcel only delegate to the superclass.
 */
package main.java.org.reactivephone.data.items;

import android.os.Parcel;
import android.os.Parcelable;

import org.fenromex.data.items.fine.MyFineInfo;

/**
 * Штраф водителя
 */
public class DriverFineInfo extends MyFineInfo {

    public DriverFineInfo() {

    }

    public DriverFineInfo(Parcel in) {
        super(in);
    }


    /**
     * Transaction parcelable, describe content
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets a Parcel be read back as DriverFineInfo rather than the parent type, using the parent's
     * data layout.
     */
    public static final Parcelable.Creator<DriverFineInfo> CREATOR = new Parcelable.Creator<DriverFineInfo>() {
        public DriverFineInfo createFromParcel(Parcel in) {
            return new DriverFineInfo(in);
        }

        public DriverFineInfo[] newArray(int size) {
            return new DriverFineInfo[size];
        }
    };


    /**
     * Transaction parcelable, write to parcel
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

}
