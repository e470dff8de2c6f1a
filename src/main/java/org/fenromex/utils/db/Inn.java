package org.fenromex.utils.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stored INN entry.
 */
public class Inn implements Parcelable {

    public long id;

    public String number = "";
    public String name = "";
    public int count = 0;
    /**
     * Timestamp is a boxed Long and may be null, matching the nullable column. The number and name
     * fields may also end up null through either constructor.
     */
    public Long timestamp = 0L;

    /**
     * Creates an entry with the given number, label, count and timestamp.
     */
    public Inn(String number, String name, int count, Long timestamp) {
        this.number = number;
        this.name = name;
        this.count = count;
        this.timestamp = timestamp;
    }

    public void setCount(int count) {this.count = count;}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Saves the state of the object
     **/
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.number);
        dest.writeString(this.name);
        dest.writeInt(this.count);
        // writeValue accepts a null timestamp, which writeLong would not.
        dest.writeValue(this.timestamp);
    }

    // The constructor, initializes the object, with data obtained from Parcel
    public Inn(Parcel parcel) {
        // Fields are read in exactly the order writeToParcel writes them. Any change on one side
        // must be mirrored on the other.
        this.id = parcel.readLong();
        this.number = parcel.readString();
        this.name = parcel.readString();
        this.count = parcel.readInt();
        this.timestamp = (Long) parcel.readValue(Long.class.getClassLoader());
    }

    // Static field CREATOR
    public static final Parcelable.Creator<Inn> CREATOR = new Parcelable.Creator<Inn>() {

        // Retrieving a class from Parcel
        public Inn createFromParcel(Parcel parcel) {
            return new Inn(parcel);
        }

        // Creating an array of entries
        public Inn[] newArray(int size) {
            return new Inn[size];
        }
    };

}
