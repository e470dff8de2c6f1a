/*
 * Holds one car fine: everything inherited from MyFineInfo plus the time the fine was added, kept
 * in seconds and handed out in milliseconds. It can be built from explicit values, from a provider
 * JSON object together with an order object, or from a Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order, with the superclass part first and the timestamp
 * last.
 */
package main.java.org.fenromex.data.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Штраф по автомобилю с временем добавления (в секундах).
 */
public class CarFineInfo extends MyFineInfo {
    private static final String TAG = "CarFineInfo";

    @SerializedName("add_time")
    private long gibddTimestampInSec;

    public CarFineInfo(String id, String order, String uin, String orderDate, String fineDate, String koap, String description, String amount, String fullAmount, String paymentDate, String payer, int carId, int status, long gibddTimestampInSec, String docNumber, int docType, String region, String saleNow, List<Statuses> statuses, List<String> statusesText, String receipt, String paymentOrder, String paidAmount, String dateLine, int gibddLetterStatus, boolean archived, boolean archivePaid, String location, boolean locationForService, GibddLetter gibddLetter) {
        super(id, order, uin, orderDate, fineDate, koap, description, amount, fullAmount, paymentDate, payer, docNumber, docType, region, saleNow, status, carId, statuses, statusesText, receipt, paymentOrder, paidAmount, dateLine, gibddLetterStatus, archived, archivePaid, location, locationForService, gibddLetter);
        this.gibddTimestampInSec = gibddTimestampInSec;
        this.location = "";
    }

    public CarFineInfo(String fine_id, String provider_id, String provider_fine_id, JSONObject jb, JSONObject order) throws JSONException {
        super(fine_id, provider_id, provider_fine_id, jb, order);
        // optLong gives 0 instead of throwing when "add_time" is missing or is not a number.
        this.gibddTimestampInSec = jb.optLong("add_time", 0);
    }

    /**
     * Converts seconds to milliseconds; for example 1500 seconds gives 1500000, and a missing
     * timestamp gives 0.
     */
    public long getGibddTimestamp() {
        return gibddTimestampInSec * 1000;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass data so that the Parcel constructor can read it last.
        dest.writeLong(this.gibddTimestampInSec);
    }

    protected CarFineInfo(Parcel in) {
        super(in);
        this.gibddTimestampInSec = in.readLong();
    }

    public static final Parcelable.Creator<CarFineInfo> CREATOR = new Parcelable.Creator<CarFineInfo>() {
        @Override
        public CarFineInfo createFromParcel(Parcel source) {
            return new CarFineInfo(source);
        }

        @Override
        public CarFineInfo[] newArray(int size) {
            return new CarFineInfo[size];
        }
    };
}
