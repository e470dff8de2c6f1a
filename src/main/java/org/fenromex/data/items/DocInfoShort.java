/*
 * Holds a document type and number only, with value equality on those two and Parcel support that
 * writes type, then number. It is not a subclass of DocInfo, so the two never compare equal.
 */
package main.java.org.fenromex.data.items;

import android.os.Parcel;
import android.os.Parcelable;

public class DocInfoShort implements Parcelable {
    private String type;
    private String number;


    public DocInfoShort(String type, String number) {
        this.type = type;
        this.number = number;

    }

    public String getType() {
        return type;
    }
    public String getNumber() {
        return number;
    }

    @Override
    public boolean equals(Object object) {
        boolean sameSame = false;

        if (this == object) {
            sameSame = true;
        } else if (object != null && getClass() == object.getClass()) {
            DocInfoShort doc_obj = (DocInfoShort) object;

            sameSame = this.type == null ? doc_obj.type == null : this.type.equals(doc_obj.type);
            if(sameSame) {
                sameSame = this.number == null ? doc_obj.number == null : this.number.equals(doc_obj.number);
            }
        }
        return sameSame;
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + ((number != null) ? number.hashCode() : 0);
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
    }

    /**
     * Reads type, then number, the order writeToParcel uses.
     */
    protected DocInfoShort(Parcel in) {
        this.type = in.readString();
        this.number = in.readString();
    }

    public static final Parcelable.Creator<DocInfoShort> CREATOR = new Parcelable.Creator<DocInfoShort>() {
        @Override
        public DocInfoShort createFromParcel(Parcel source) {
            return new DocInfoShort(source);
        }

        @Override
        public DocInfoShort[] newArray(int size) {
            return new DocInfoShort[size];
        }
    };
}
