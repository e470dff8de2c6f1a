/*
 * Holds a document's type code, number and owner name, and lets Android pass the record between
 * components as a Parcelable. The three fields go to and come back from a Parcel in one fixed
 * order: type, number, then name. Subclasses append their own fields after these, so the Parcel
 * constructor and writeToParcel must change together. There are two kinds of sameness: equals and
 * hashCode use all three fields and need the exact same class, while isEqualDocNumberAndType
 * ignores the name and the class.
 */
package org.fenromex.data.items.doc_info;

import android.os.Parcel;
import android.os.Parcelable;

public class DocInfo implements Parcelable
{
    protected String type;
    protected String number;
    protected String name;

    /**
     * These are type codes kept in type; createDriver in DocInfoAdv uses DOC_VU_TYPE.
     */
    public static final String DOC_VU_TYPE = "1";
    public static final String DOC_STS_TYPE = "2";
    public static final String DOC_TAXIS_TYPE = "3";
    public static final String DOC_ORDER_TYPE = "4";
    public static final String DOC_NUMBER_TYPE = "6";

    public DocInfo(String type, String number, String name)
    {
        this.type = type;
        this.number = number;
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public String getNumber()
    {
        return number;
    }

    public String getType()
    {
        return type;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Matches on type and number only, and two nulls count as equal. Unlike equals, it ignores the
     * name and accepts any subclass, so a DocInfoAdv can match a plain DocInfo.
     */
    public boolean isEqualDocNumberAndType(DocInfo docInfo)
    {
        if (this == docInfo) return true;
        if (docInfo == null) return false;
        if (type != null ? !type.equals(docInfo.type) : docInfo.type != null) return false;
        return number != null ? number.equals(docInfo.number) : docInfo.number == null;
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
        // Hashes the same three fields that equals compares, with null counting as 0, so equal
        // objects get equal codes.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (number != null ? number.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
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
        out.writeString(name);
    }

    public static final Parcelable.Creator<DocInfo> CREATOR
            = new Parcelable.Creator<DocInfo>()
    {
        public DocInfo createFromParcel(Parcel in)
        {
            return new DocInfo(in);
        }

        public DocInfo[] newArray(int size)
        {
            return new DocInfo[size];
        }
    };

    /**
     * Reads in the order writeToParcel wrote; every subclass Parcel constructor calls this first.
     */
    public DocInfo (Parcel in)
    {
        this.type = in.readString();
        this.number = in.readString();
        this.name = in.readString();
    }
}
