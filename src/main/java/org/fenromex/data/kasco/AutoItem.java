/*
 * Describes one car as ten string attributes, all defaulting to empty, with getters and setters
 * for each. Instances can be built empty, copied from another item, or rebuilt from a Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order. AutoParser.parseModels
 * compares the mark, year and model values against the names in an AutoMark tree.
 */
package main.java.org.fenromex.data.kasco;

import android.os.Parcel;
import android.os.Parcelable;

public class AutoItem implements Parcelable {
    private String mark = "";
    private String model = "";
    private String year = "";///calendar year
    private String power = "";
    private String price = "";
    private String milleage = "";
    private String fuel = "";
    private String modification = "";
    private String transmission = "";
    private String carbody = "";

    public AutoItem(){

    }

    /**
     * A null source leaves every field at its empty default instead of failing. The field-by-field
     * copy shares the String references, which is harmless because Strings are immutable. Any new
     * field must be added here too or copies will lose it.
     */
    public AutoItem(AutoItem itemSource){
        if(itemSource != null){
            this.mark = itemSource.mark;
            this.year = itemSource.year;
            this.model = itemSource.model;
            this.modification = itemSource.modification;
            this.transmission = itemSource.transmission;
            this.fuel = itemSource.fuel;
            this.carbody = itemSource.carbody;
            this.power = itemSource.power;
            this.milleage = itemSource.milleage;
            this.price = itemSource.price;
        }
    }

    /**
     * Reads the fields in the order writeToParcel writes them: mark, model, year, power, price,
     * milleage, fuel, modification, transmission, carbody. The copy constructor uses a different
     * order, which does not matter there. Here a mismatch would shift every later value into the
     * wrong field.
     */
    protected AutoItem(Parcel in) {
        mark = in.readString();
        model = in.readString();
        year = in.readString();
        power = in.readString();
        price = in.readString();
        milleage = in.readString();
        fuel = in.readString();
        modification = in.readString();
        transmission = in.readString();
        carbody = in.readString();
    }

    public static final Creator<AutoItem> CREATOR = new Creator<AutoItem>() {
        @Override
        public AutoItem createFromParcel(Parcel in) {
            return new AutoItem(in);
        }

        @Override
        public AutoItem[] newArray(int size) {
            return new AutoItem[size];
        }
    };

    public String getMark() {
        return mark;
    }

    /**
     * Setters store the value as given, including null. Parcel.writeString accepts null, so a null
     * value survives parcelling as null rather than as an empty string.
     */
    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMilleage() {
        return milleage;
    }

    public void setMilleage(String milleage) {
        this.milleage = milleage;
    }

    public String getFuel() {
        return fuel;
    }

    public void setFuel(String fuel) {
        this.fuel = fuel;
    }

    public String getModification() {
        return modification;
    }

    public void setModification(String modification) {
        this.modification = modification;
    }

    public String getTransmission() {
        return transmission;
    }

    public void setTransmission(String transmission) {
        this.transmission = transmission;
    }

    public String getCarbody() {
        return carbody;
    }

    public void setCarbody(String carbody) {
        this.carbody = carbody;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mark);
        parcel.writeString(model);
        parcel.writeString(year);
        parcel.writeString(power);
        parcel.writeString(price);
        parcel.writeString(milleage);
        parcel.writeString(fuel);
        parcel.writeString(modification);
        parcel.writeString(transmission);
        parcel.writeString(carbody);
    }
}
