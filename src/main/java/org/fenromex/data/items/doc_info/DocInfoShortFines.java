/*
 * Pairs a short document record with its list of fines and sends both through a Parcel, with the
 * list after type and number. equals is inherited, so the fines do not affect equality.
 */
package org.fenromex.data.items.doc_info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.fenromex.data.items.fine.MyFineInfo;

public class DocInfoShortFines extends DocInfoShort
{
    private ArrayList<MyFineInfo> finesList = new ArrayList<>();

    /**
     * Copies the given items into its own list, so later changes to the passed list do not show
     * here; passing a null list makes addAll throw.
     */
    public DocInfoShortFines(String type, String number, ArrayList<MyFineInfo> fines)
    {
        super(type, number);
        finesList.clear();
        finesList.addAll(fines);
    }

    /**
     * Returns the internal list itself, so any change a caller makes to it changes this record.
     */
    public ArrayList<MyFineInfo> getFinesList() {
        return finesList;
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
        out.writeTypedList(finesList);
    }

    public static final Parcelable.Creator<DocInfoShortFines> CREATOR
            = new Parcelable.Creator<DocInfoShortFines>()
    {
        public DocInfoShortFines createFromParcel(Parcel in)
        {
            return new DocInfoShortFines(in);
        }

        public DocInfoShortFines[] newArray(int size)
        {
            return new DocInfoShortFines[size];
        }
    };

    public DocInfoShortFines(Parcel in)
    {
        super(in);
        finesList = in.createTypedArrayList(MyFineInfo.CREATOR);
    }
}
