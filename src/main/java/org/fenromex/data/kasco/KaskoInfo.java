/*
 * Holds the inputs for an insurance quote: one car, a list of drivers, a minimum driver age and
 * experience, a flag for more than five drivers, and a list of car marks. It travels between
 * Android components as a Parcelable. getAutoItem creates the car item on demand, so it never
 * returns null. clearUserInfo puts the user-entered fields back to the field defaults but leaves
 * autoMarks as it is.
 */
package main.java.org.fenromex.data.kasco;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class KaskoInfo implements Parcelable {

    private AutoItem autoItem;
    private List<DriverItem> driverItems = new ArrayList<>();
    private int minDriverAge = 18;
    private int minDriverExp = 0;
    private boolean moreFiveDrivers = false;
    /**
     * autoMarks has no getter or setter in this class; it is only carried through the parcel, and
     * clearUserInfo does not touch it.
     */
    private ArrayList<AutoMark> autoMarks = new ArrayList<>();

    public KaskoInfo() {
    }

    public AutoItem getAutoItem() {
        // Creates an empty AutoItem on first access so callers can fill it in without a null
        // check; a null passed to setAutoItem is replaced on the next call.
        if (autoItem == null) autoItem = new AutoItem();
        return autoItem;
    }

    public void setAutoItem(AutoItem autoItem) {
        this.autoItem = autoItem;
    }

    /**
     * Returns the live list rather than a copy, so callers that add drivers change this object
     * directly.
     */
    public List<DriverItem> getDriverItems() {
        return driverItems;
    }

    public int getMinDriverAge() {
        return minDriverAge;
    }

    public void setMinDriverAge(int minDriverAge) {
        this.minDriverAge = minDriverAge;
    }

    public int getMinDriverExp() {
        return minDriverExp;
    }

    public void setMinDriverExp(int minDriverExp) {
        this.minDriverExp = minDriverExp;
    }

    public boolean isMoreFiveDrivers() {
        return moreFiveDrivers;
    }

    public void setMoreFiveDrivers(boolean moreFiveDrivers) {
        this.moreFiveDrivers = moreFiveDrivers;
    }

    /**
     * Uses the same values as the field initializers (age 18, experience 0, flag false). New
     * objects replace the old ones rather than clearing them, so a driver list a caller already
     * holds keeps its contents.
     */
    public void clearUserInfo() {
        this.autoItem = new AutoItem();
        this.driverItems = new ArrayList<>();
        this.minDriverAge = 18;
        this.minDriverExp = 0;
        this.moreFiveDrivers = false;
    }

    public void setDriverItems(List<DriverItem> driverItems) {
        this.driverItems = driverItems;
    }

    /**
     * Reads in exactly the order and types that writeToParcel writes; changing one side alone
     * shifts every later field. The boolean comes back from a single byte, where any non-zero
     * value means true.
     */
    protected KaskoInfo(Parcel in) {
        autoItem = in.readParcelable(AutoItem.class.getClassLoader());
        driverItems = in.createTypedArrayList(DriverItem.CREATOR);
        minDriverAge = in.readInt();
        minDriverExp = in.readInt();
        moreFiveDrivers = in.readByte() != 0;
        autoMarks = in.createTypedArrayList(AutoMark.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // autoItem is written as it stands; if getAutoItem never ran it is null, and
        // readParcelable then restores null.
        dest.writeParcelable(autoItem, flags);
        dest.writeTypedList(driverItems);
        dest.writeInt(minDriverAge);
        dest.writeInt(minDriverExp);
        dest.writeByte((byte) (moreFiveDrivers ? 1 : 0));
        dest.writeTypedList(autoMarks);
    }

    public static final Creator<KaskoInfo> CREATOR = new Creator<KaskoInfo>() {
        @Override
        public KaskoInfo createFromParcel(Parcel in) {
            return new KaskoInfo(in);
        }

        @Override
        public KaskoInfo[] newArray(int size) {
            return new KaskoInfo[size];
        }
    };
}
