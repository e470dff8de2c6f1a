/*
 * Holds the outcome of one quote request: the server's request id and the offers that KaskoParser
 * adds through getKaskoCompanies. It is Parcelable, writing the id and then the typed list and
 * reading them back in the same order.
 */
package main.java.org.fenromex.data.kasco.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class KaskoResult implements Parcelable {

    private String requestId;
    /**
     * Initialized here so the parser can add to it at once; getKaskoCompanies hands out this live
     * list, not a copy.
     */
    private ArrayList<KaskoCompany> kaskoCompanies = new ArrayList<>();

    public KaskoResult() {
    }

    protected KaskoResult(Parcel in) {
        requestId = in.readString();
        // Each element is rebuilt through KaskoCompany.CREATOR, so the element order written by
        // writeTypedList is preserved.
        kaskoCompanies = in.createTypedArrayList(KaskoCompany.CREATOR);
    }

    public static final Creator<KaskoResult> CREATOR = new Creator<KaskoResult>() {
        @Override
        public KaskoResult createFromParcel(Parcel in) {
            return new KaskoResult(in);
        }

        @Override
        public KaskoResult[] newArray(int size) {
            return new KaskoResult[size];
        }
    };

    public String getRequestId() {
        return requestId;
    }

    public ArrayList<KaskoCompany> getKaskoCompanies() {
        return kaskoCompanies;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(requestId);
        parcel.writeTypedList(kaskoCompanies);
    }
}
