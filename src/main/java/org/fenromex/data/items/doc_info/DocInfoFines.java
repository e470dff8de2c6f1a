/*
 * Adds a stored fine payload string, fineJSON, to the car document record and supports shallow
 * copies through clone. The payload goes after the DocInfoAdv fields in the Parcel. Equality is
 * inherited from DocInfoAdv, so two records that differ only in fineJSON are equal.
 */
package org.fenromex.data.items.doc_info;

import android.os.Parcel;
import android.os.Parcelable;

public class DocInfoFines extends DocInfoAdv implements Cloneable
{
    private String fineJSON;

    public DocInfoFines(String type, String number, String name, String fineJSON, String carId, String regionId, boolean osagoShow, long osagoAddDate, String osagoDate, int index)
    {
        // For this type the driver name is always "".
        super(type, number, name, carId, regionId, "", osagoShow, osagoAddDate, osagoDate, index);
        this.fineJSON = fineJSON;
    }

    public DocInfoFines(String type, String number, String name, String fineJSON, String carId, String regionId, boolean osagoShow, long osagoAddDate, String osagoDate)
    {
        super(type, number, name, carId, regionId, "", osagoShow, osagoAddDate, osagoDate);
        this.fineJSON = fineJSON;
    }

    /**
     * Copies the identity, registration and index from any DocInfoAdv, but resets the insurance
     * fields and starts with an empty payload.
     */
    public DocInfoFines(DocInfoAdv di) {
        this(di.getType(), di.getNumber(), di.getName(), "", di.getCarId(), di.getRegionId(), false, DEF_OSAGO_ADD_DATE, "", di.index);
    }

    public String getFineJSON()
    {
        return fineJSON;
    }

    public void setFineJSON(String fineJSON)
    {
        this.fineJSON = fineJSON;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);
        out.writeString(fineJSON);
    }

    /**
     * Object.clone copies field by field, so the copy shares carInsurance and any other object
     * field with the original. Because the class implements Cloneable, the declared exception is
     * not thrown.
     */
    @Override
    public DocInfoFines clone() throws CloneNotSupportedException {
        return (DocInfoFines) super.clone();
    }

    public static final Parcelable.Creator<DocInfoFines> CREATOR
            = new Parcelable.Creator<DocInfoFines>()
    {
        public DocInfoFines createFromParcel(Parcel in)
        {
            return new DocInfoFines(in);
        }

        public DocInfoFines[] newArray(int size)
        {
            return new DocInfoFines[size];
        }
    };

    public DocInfoFines(Parcel in)
    {
        super(in);
        fineJSON = in.readString();
    }
}
