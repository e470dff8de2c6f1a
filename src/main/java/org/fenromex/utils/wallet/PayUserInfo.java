/*
 * Carries two string values across a Parcel, writing and reading them in the same fixed order so
 * that a PayUserInfo rebuilt through CREATOR holds the values it was written with.
 */
package org.fenromex.utils.wallet;

import android.os.Parcel;
import android.os.Parcelable;

public class PayUserInfo implements Parcelable {

    public String firstValue = "";
    public String secondValue = "";



    public String getSecondValue() {
        return secondValue;
    }

    public String getFirstValue() {
        return firstValue;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor, firstValue then secondValue; swapping
        // either side swaps the two values on read.
        dest.writeString(firstValue);
        dest.writeString(secondValue);

    }

    public static final Creator<PayUserInfo> CREATOR = new Creator<PayUserInfo>() {
        @Override
        public PayUserInfo createFromParcel(final Parcel source) {
            return new PayUserInfo(source);
        }

        @Override
        public PayUserInfo[] newArray(final int size) {
            return new PayUserInfo[size];
        }
    };


    public PayUserInfo(Parcel source) {
        firstValue = source.readString();
        secondValue = source.readString();

    }
}
