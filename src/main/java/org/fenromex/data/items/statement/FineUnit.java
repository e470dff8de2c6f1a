/*
 * Carries three strings for one fine entry and moves them through an Android Parcel. The strings
 * are written and read back in one fixed order. No setters exist, so values are fixed once
 * constructed.
 */
package main.java.org.fenromex.data.items.statement;

import android.os.Parcel;
import android.os.Parcelable;

public class FineUnit implements Parcelable {
    private String uin = "";
    private String order_id = "";
    private String receipt_url = "";

    /**
     * Reads the strings in exactly the order writeToParcel writes them (uin, order_id,
     * receipt_url). Reordering either side would silently swap values after unparcelling.
     */
    protected FineUnit(Parcel in) {
        uin = in.readString();
        order_id = in.readString();
        receipt_url = in.readString();
    }

    public FineUnit(String uin, String order_id, String receipt_url){
        this.uin = uin;
        this.order_id = order_id;
        this.receipt_url = receipt_url;
    }

    /**
     * LetterUnit passes this creator to createTypedArrayList to rebuild its fines list.
     */
    public static final Creator<FineUnit> CREATOR = new Creator<FineUnit>() {
        @Override
        public FineUnit createFromParcel(Parcel in) {
            return new FineUnit(in);
        }

        @Override
        public FineUnit[] newArray(int size) {
            return new FineUnit[size];
        }
    };

    public String getUin() {
        return uin;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getReceipt_url() {
        return receipt_url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(uin);
        parcel.writeString(order_id);
        parcel.writeString(receipt_url);
    }
}
