/*
 * Extends the document description with the fine JSON text, a car id and a region id, all stored
 * as strings. Parceling writes the DocInfo fields first and these three after them, and its own
 * CREATOR rebuilds this subclass rather than the base. Equality is inherited, so only type, number
 * and name are compared.
 */
package main.java.org.fenromex.data.items;

import android.os.Parcel;
import android.os.Parcelable;

public class DocInfoFines extends DocInfo implements Cloneable {
    // JSON штрафа
    private String fineJSON;
    // Id авто
    private String carID;
    // Id региона
    private String regionID;


    public DocInfoFines(String type, String number, String name, String fJSON, String carID, String regID) {
        super(type, number, name);
        this.fineJSON = fJSON;
        this.carID = carID;
        this.regionID = regID;
    }

    public String getFineJSON() {
        return fineJSON;
    }

    public void setFineJSON(String data) {
        this.fineJSON = data;
    }

    public String getCarID() {
        return carID;
    }

    public String getRegionID() {
        return regionID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(this.fineJSON);
        dest.writeString(this.carID);
        dest.writeString(this.regionID);
    }

    /**
     * Reads the base fields through super(in) before its own three, mirroring writeToParcel.
     */
    protected DocInfoFines(Parcel in) {
        super(in);
        this.fineJSON = in.readString();
        this.carID = in.readString();
        this.regionID = in.readString();

    }

    public static final Parcelable.Creator<DocInfoFines> CREATOR = new Parcelable.Creator<DocInfoFines>() {
        @Override
        public DocInfoFines createFromParcel(Parcel source) {
            return new DocInfoFines(source);
        }

        @Override
        public DocInfoFines[] newArray(int size) {
            return new DocInfoFines[size];
        }
    };


    @Override
    public DocInfoFines clone() throws CloneNotSupportedException {
        return (DocInfoFines) super.clone();
    }
}
