/*
 * Carries just a document type and number as a Parcelable, written as type then number. equals and
 * hashCode use those two fields and the exact class, so a subclass instance never equals a plain
 * DocInfoShort.
 */
package org.fenromex.data.items.doc_info;

import android.os.Parcel;
import android.os.Parcelable;

public class DocInfoShort implements Parcelable
{
    private String type;
    private String number;

    public DocInfoShort(String type, String number)
    {
        this.type = type;
        this.number = number;
    }

    public String getNumber()
    {
        return number;
    }

    public String getType()
    {
        return type;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(type);
        out.writeString(number);
    }

    public static final Parcelable.Creator<DocInfoShort> CREATOR
            = new Parcelable.Creator<DocInfoShort>()
    {
        public DocInfoShort createFromParcel(Parcel in)
        {
            return new DocInfoShort(in);
        }

        public DocInfoShort[] newArray(int size)
        {
            return new DocInfoShort[size];
        }
    };

    /**
     * Must read in the order writeToParcel writes; DocInfoShortFines reads its list after this.
     */
    public DocInfoShort(Parcel in)
    {
        this.type = in.readString();
        this.number = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DocInfoShort that = (DocInfoShort) o;

        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        return number != null ? number.equals(that.number) : that.number == null;

    }

    @Override
    public int hashCode() {
        // Combines type and number with the usual multiplier of 31, counting null as 0, in step
        // with equals.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (number != null ? number.hashCode() : 0);
        return result;
    }
}
