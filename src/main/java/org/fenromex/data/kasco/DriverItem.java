/*
 * Describes one driver by id, age, years of experience, number of children and a male flag.
 * Defaults describe id 1, age 18, no experience, no children, male. Values can be set after
 * construction and are moved through a Parcel in a fixed field order.
 */
package main.java.org.fenromex.data.kasco;

import android.os.Parcel;
import android.os.Parcelable;

public class DriverItem implements Parcelable {
    private int id = 1;
    private int age = 18;
    private int experience = 0;
    private int countChild = 0;
    private boolean man = true;

    public DriverItem(){

    }

    public DriverItem(int id, int age, int experience, int countChild, boolean man){
        this.id = id;
        this.age = age;
        this.experience = experience;
        this.countChild = countChild;
        this.man = man;
    }

    /**
     * Reads the four ints, then the flag, in the order writeToParcel writes them. The boolean
     * travels as a byte where any non-zero value means true.
     */
    protected DriverItem(Parcel in) {
        id = in.readInt();
        age = in.readInt();
        experience = in.readInt();
        countChild = in.readInt();
        man = in.readByte() != 0;
    }

    public static final Creator<DriverItem> CREATOR = new Creator<DriverItem>() {
        @Override
        public DriverItem createFromParcel(Parcel in) {
            return new DriverItem(in);
        }

        @Override
        public DriverItem[] newArray(int size) {
            return new DriverItem[size];
        }
    };

    public int getId() {
        return id;
    }

    public int getAge() {
        return age;
    }

    public int getExperience() {
        return experience;
    }

    public int getCountChild() {
        return countChild;
    }

    public boolean isMan() {
        return man;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public void setCountChild(int countChild) {
        this.countChild = countChild;
    }

    public void setMan(boolean man) {
        this.man = man;
    }

    public String getUserSex(){
        // Returns a one-letter Cyrillic label chosen by the man flag. It is the only derived value
        // in the class.
        return isMan() ? "М" : "Ж";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeInt(age);
        parcel.writeInt(experience);
        parcel.writeInt(countChild);
        // Writes the flag as byte 1 or 0, since the code writes no boolean directly. The Parcel
        // constructor decodes it with != 0.
        parcel.writeByte((byte) (man ? 1 : 0));
    }
}
