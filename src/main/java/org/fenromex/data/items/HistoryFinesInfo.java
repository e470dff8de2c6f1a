/*
 * Holds fine history data: status, error text, a count, the fines array and a string-keyed map of
 * statuses, and carries it through a Parcel. Both sides use the order status, error_text, fines,
 * statuses, count, so reordering one side alone shuffles the fields.
 */
package org.fenromex.data.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import org.fenromex.data.items.fine.MyFineInfo;

public class HistoryFinesInfo implements Parcelable{
    public String status;
    public String error_text;
    public int count;
    public MyFineInfo[] fines;
    public HashMap<String,MyFineInfo.Statuses> statuses;

    public HistoryFinesInfo() {
        this.statuses = new HashMap<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(error_text);
        dest.writeTypedArray(fines, flags);
        dest.writeMap(statuses);
        dest.writeInt(count);
    }

    public static final Parcelable.Creator<HistoryFinesInfo> CREATOR
            = new Parcelable.Creator<HistoryFinesInfo>() {
        public HistoryFinesInfo createFromParcel(Parcel in) {
            return new HistoryFinesInfo(in);
        }
        public HistoryFinesInfo[] newArray(int size) {
            return new HistoryFinesInfo[size];
        }
    };

    public HistoryFinesInfo(Parcel in) {
        status = in.readString();
        error_text = in.readString();
        fines = in.createTypedArray(MyFineInfo.CREATOR);
        // readMap fills an existing map, so a fresh HashMap is created first; the Statuses class
        // loader lets its values be rebuilt.
        statuses = new HashMap<>();
        in.readMap(statuses, MyFineInfo.Statuses.class.getClassLoader());
        count = in.readInt();
    }

}
