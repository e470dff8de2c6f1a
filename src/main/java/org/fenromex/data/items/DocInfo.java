/*
 * Identifies a document by type code, number and display name, with value equality over all three
 * fields and Parcel support so it can be passed between Android components. Fields are written and
 * read in the order type, number, name, and a subclass appends its own data after this block.
 */
package main.java.org.fenromex.data.items;

import android.os.Parcel;
import android.os.Parcelable;

public class DocInfo implements Parcelable {
    public static final String DOC_VU_TYPE = "1";// Водительское удостоверение
    public static final String DOC_STS_TYPE = "2";// Свидетельство о регистрации
    public static final String DOC_ORDER_TYPE = "3";// Номер постановления
    private String type;
    private String number;
    private String name;

    public DocInfo(String type, String number, String name) {
        this.type = type;
        this.number = number;
        this.name = name;
    }

    public String getName() {
        return name;
    }
    public String getNumber() {
        return number;
    }
    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DocInfo docInfo = (DocInfo) o;

        if (type != null ? !type.equals(docInfo.type) : docInfo.type != null) return false;
        if (number != null ? !number.equals(docInfo.number) : docInfo.number != null) return false;
        return name != null ? name.equals(docInfo.name) : docInfo.name == null;
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (number != null ? number.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.number);
        dest.writeString(this.name);
    }

    /**
     * Reads in the same order as writeToParcel; changing one without the other shifts every field.
     */
    protected DocInfo(Parcel in) {
        this.type = in.readString();
        this.number = in.readString();
        this.name = in.readString();

    }

    public static final Parcelable.Creator<DocInfo> CREATOR = new Parcelable.Creator<DocInfo>() {
        @Override
        public DocInfo createFromParcel(Parcel source) {
            return new DocInfo(source);
        }

        @Override
        public DocInfo[] newArray(int size) {
            return new DocInfo[size];
        }
    };
}
