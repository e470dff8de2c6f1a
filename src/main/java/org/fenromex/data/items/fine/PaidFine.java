/*
 * Holds one paid fine as plain fields that Gson fills from JSON, and moves it between components
 * as a Parcelable. String fields start empty and lists start empty, so an instance made through
 * the no-arg constructor holds no nulls in them until a Parcel or setter puts one there.
 * writeToParcel and the Parcel constructor walk the same field sequence, ending with the extended
 * location, next statuses and letter, and CREATOR turns a Parcel back into an instance.
 * getStatusText derives its label from the numeric status rather than returning the stored
 * status_text.
 */
package org.fenromex.data.items.fine;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;
import app.core.BrowserLauncher;

public class PaidFine implements Parcelable {

    private String id = "";
    private String order = "";
    private String uin = "";
    private String order_date = "";
    private long fine_date = 0;
    private String koap = "";
    private String description = "";
    private String amount = "";
    private String full_amount = "";
    private String payment_date = "";
    private String payer = "";
    private String division = "";
    private String doc_number = "";
    private String doc_type = "";
    private String region = "";
    private String sale_now = "";
    /**
     * Numeric payment state read by getStatusText; 0 when unset, which yields an empty label.
     */
    private int status;
    private String status_text = "";
    private String receipt = "";
    private String payment_order ="";
    private String paid_amount = "";
    private List<String> statuses = new ArrayList<>();
    /**
     * The annotation binds the JSON key, so the field name can change without affecting
     * deserialization as long as the annotation stays.
     */
    @SerializedName("extended_location")
    protected MyFineInfo.ExtendedLocation extendedLocation;
    /**
     * Older paid-fine screen: the fine's letter to the traffic police; null when there is none,
     * and getGibddLetterStatus() then returns -1.
     */
    @SerializedName("gibdd_letter")
    protected MyFineInfo.GibddLetter gibddLetter;
    /**
     * Detailed status entries, parceled as a typed list through the Statuses CREATOR;
     * next_statuses is parceled separately, after the extended location.
     */
    private List<MyFineInfo.Statuses> statusesFull = new ArrayList<>();
    private List<String> next_statuses = new ArrayList<>();

    public List<String> getStatuses() {
        return statuses;
    }

    public String getStatusText() {
        String strStatus;
        switch (status) {
            case 1:
                strStatus = "ваш платёж в\u00a0обработке";
                break;
            case 2:
                strStatus = "оплачен";
                break;
            case 3:
                strStatus = "погашен";
                break;
            default:
                strStatus = "";
                break;
        }
        return strStatus;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getPayment_order() {
        return payment_order;
    }

    public String getPaid_amount() {
        return paid_amount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSale_now() {
        return sale_now;
    }

    public String getUin() {
        return uin;
    }

    public String getAmount() {
        return amount;
    }

    public String getRegion() {
        return region;
    }

    public String getOrder_date() {
        return order_date;
    }

    public String getOrder() {
        return order;
    }

    public long getFine_date() {
        return fine_date;
    }

    public String getDescription() {
        return description;
    }

    public String getKoap() {
        return koap;
    }

    public String getDivision() {
        return division;
    }

    public String getDoc_number() {
        return doc_number;
    }

    public String getDoc_type() {
        return doc_type;
    }

    public String getId() {
        return id;
    }

    public String getFull_amount() {
        return full_amount;
    }

    public String getPayer() {
        return payer;
    }

    public String getPayment_date() {
        return payment_date;
    }
    public List<MyFineInfo.Statuses> getStatusesFull() {
        return statusesFull;
    }

    public void setStatusesFull(List<MyFineInfo.Statuses> statusesFull) {
        this.statusesFull = statusesFull;
    }

    public MyFineInfo.GibddLetter getGibddLetter() {
        return gibddLetter;
    }

    public void setGibddLetter(MyFineInfo.GibddLetter gibddLetter) {
        this.gibddLetter = gibddLetter;
    }

    public int getGibddLetterStatus() {
        return gibddLetter == null ? -1 : gibddLetter.status;
    }

    public PaidFine(){
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format: the Parcel constructor reads the same types in the
        // same sequence, so a new field has to be added at the same position in both places.
        dest.writeString(this.id);
        dest.writeString(this.order);
        dest.writeString(this.uin);
        dest.writeString(this.order_date);
        dest.writeLong(this.fine_date);
        dest.writeString(this.koap);
        dest.writeString(this.description);
        dest.writeString(this.amount);
        dest.writeString(this.full_amount);
        dest.writeString(this.payment_date);
        dest.writeString(this.payer);
        dest.writeString(this.division);
        dest.writeString(this.doc_number);
        dest.writeString(this.doc_type);
        dest.writeString(this.region);
        dest.writeString(this.sale_now);
        dest.writeInt(this.status);
        dest.writeString(this.status_text);
        dest.writeString(this.receipt);
        dest.writeString(this.payment_order);
        dest.writeString(this.paid_amount);
        dest.writeStringList(this.statuses);
        dest.writeTypedList(this.statusesFull);
        // writeParcelable accepts null, so a paid fine without an extended location or letter can
        // still be parceled.
        dest.writeParcelable(this.extendedLocation, flags);
        dest.writeStringList(this.next_statuses);
        dest.writeParcelable(this.gibddLetter, flags);
    }

    public PaidFine(Parcel in) {
        // A string written as null reads back as null, replacing the empty default.
        this.id = in.readString();
        this.order = in.readString();
        this.uin = in.readString();
        this.order_date = in.readString();
        this.fine_date = in.readLong();
        this.koap = in.readString();
        this.description = in.readString();
        this.amount = in.readString();
        this.full_amount = in.readString();
        this.payment_date = in.readString();
        this.payer = in.readString();
        this.division = in.readString();
        this.doc_number = in.readString();
        this.doc_type = in.readString();
        this.region = in.readString();
        this.sale_now = in.readString();
        this.status = in.readInt();
        this.status_text = in.readString();
        this.receipt = in.readString();
        this.payment_order = in.readString();
        this.paid_amount = in.readString();
        // The lists are newly built from the Parcel, replacing the empty-list defaults with what
        // was written.
        this.statuses = in.createStringArrayList();
        this.statusesFull = in.createTypedArrayList(MyFineInfo.Statuses.CREATOR);
        // Read through BrowserLauncher.readParcelable with the concrete class, in the same slot
        // where writeToParcel used writeParcelable.
        this.extendedLocation = (MyFineInfo.ExtendedLocation) BrowserLauncher.readParcelable(in, MyFineInfo.ExtendedLocation.class);
        this.next_statuses = in.createStringArrayList();
        this.gibddLetter = (MyFineInfo.GibddLetter) BrowserLauncher.readParcelable(in, MyFineInfo.GibddLetter.class);
    }

    /**
     * Used by the Parcel framework and by typed lists of PaidFine to rebuild instances and arrays.
     */
    public static final Creator<PaidFine> CREATOR = new Creator<PaidFine>() {
        @Override
        public PaidFine createFromParcel(Parcel source) {
            return new PaidFine(source);
        }

        @Override
        public PaidFine[] newArray(int size) {
            return new PaidFine[size];
        }
    };
}
