/*
 * Holds a sale line with a title, a total and an id, and moves it across a Parcel. The no-argument
 * constructor leaves title and mId null and total 0.0. Only title has a setter, so total and mId
 * get values only from a Parcel.
 */
package org.fenromex.utils.wallet;

import android.os.Parcel;
import android.os.Parcelable;

public class SaleItem implements Parcelable {


    private String title;
    private double total;
    private String mId;

    public SaleItem() {
    }

    public String getTitle() {
        return title;
    }

    public double getTotal() {
        return total;
    }

    public String getmId() {
        return mId;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as string, double, string; the Parcel constructor reads the fields back in this
        // same order.
        dest.writeString(title);
        dest.writeDouble(total);
        dest.writeString(mId);

    }

    public static final Creator<SaleItem> CREATOR = new Creator<SaleItem>() {
        @Override
        public SaleItem createFromParcel(final Parcel source) {
            return new SaleItem(source);
        }

        @Override
        public SaleItem[] newArray(final int size) {
            return new SaleItem[size];
        }
    };


    public SaleItem(Parcel source) {
        title = source.readString();
        total = source.readDouble();
        mId = source.readString();

    }
}
