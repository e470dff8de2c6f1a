/*
 * Holds a receipt reply as strings: status and error fields, a URL, name and extension, and the
 * receipt content, and carries them through a Parcel.
 */
package org.fenromex.data.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ReceiptInfo  implements Parcelable{
    public String status;
    public String error_code;
    public String error_text;
    public String url;
    public String name;
    public String extension;

    /**
     * When reading JSON, Gson fills this field from either a receipt_content key or a content key;
     * when writing it always uses receipt_content.
     */
    @SerializedName(value = "receipt_content", alternate = "content")
    public String receipt_content;

    /**
     * The empty constructor lets Gson create the object; every field starts null until filled.
     */
    public ReceiptInfo() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds status through receipt_content in this order, and ReceiptInfo(Parcel) reads
        // them back the same way.
        dest.writeString(status);
        dest.writeString(error_code);
        dest.writeString(error_text);
        dest.writeString(url);
        dest.writeString(name);
        dest.writeString(extension);
        dest.writeString(receipt_content);
    }

    public static final Parcelable.Creator<ReceiptInfo> CREATOR
            = new Parcelable.Creator<ReceiptInfo>() {
        public ReceiptInfo createFromParcel(Parcel in) {
            return new ReceiptInfo(in);
        }
        public ReceiptInfo[] newArray(int size) {
            return new ReceiptInfo[size];
        }
    };

    public ReceiptInfo(Parcel in) {
        status = in.readString();
        error_code = in.readString();
        error_text = in.readString();
        url = in.readString();
        name = in.readString();
        extension = in.readString();
        receipt_content = in.readString();
    }
}
