/*
 * Holds a driver's last name, first name and owner flag as a Parcelable. The parcel form is last
 * name, first name, then the flag as one byte, and the parcel constructor reads them back in that
 * same order.
 */
package main.java.org.fenromex.data.model.item;

import android.os.Parcel;
import android.os.Parcelable;

public class DriverInfo implements Parcelable {
    /**
     * Both constructors overwrite these defaults, so a null passed in or written to the parcel
     * stays null.
     */
    private String lastName = "";
    private String firstName = "";
    private boolean owner = false;

    protected DriverInfo(Parcel in) {
        lastName = in.readString();
        firstName = in.readString();
        // Any nonzero byte reads as owner; writeToParcel only ever writes 1 or 0.
        owner = in.readByte() != 0;
    }

    public DriverInfo(String lastName, String firstName, boolean owner) {
        this.lastName = lastName;
        this.firstName = firstName;
        this.owner = owner;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public boolean isOwner() {
        return owner;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lastName);
        dest.writeString(firstName);
        dest.writeByte((byte) (owner ? 1 : 0));
    }

    public static final Creator<DriverInfo> CREATOR = new Creator<DriverInfo>() {
        @Override
        public DriverInfo createFromParcel(Parcel in) {
            return new DriverInfo(in);
        }

        @Override
        public DriverInfo[] newArray(int size) {
            return new DriverInfo[size];
        }
    };
}
