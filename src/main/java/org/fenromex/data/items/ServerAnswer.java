/*
 * Holds a status, error text and numeric error code read through getters, and travels through a
 * Parcel, for example nested inside PushSettings. Fields are written as status, error_text,
 * error_code and read back in that order by the Parcel constructor.
 */
package org.fenromex.data.items;

import android.os.Parcel;
import android.os.Parcelable;

public class ServerAnswer implements Parcelable {

    private String status;
    private String error_text;
    /**
     * Stays 0 when never set.
     */
    private int error_code;

    public ServerAnswer() {}

    public int getError_code() {
        return error_code;
    }

    public String getError_text() {
        return error_text;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(error_text);
        dest.writeInt(error_code);
    }

    public static final Parcelable.Creator<ServerAnswer> CREATOR
            = new Parcelable.Creator<ServerAnswer>() {
        public ServerAnswer createFromParcel(Parcel in) {
            return new ServerAnswer(in);
        }

        public ServerAnswer[] newArray(int size) {
            return new ServerAnswer[size];
        }
    };

    public ServerAnswer(Parcel in) {
        status = in.readString();
        error_text = in.readString();
        error_code = in.readInt();
    }
}
