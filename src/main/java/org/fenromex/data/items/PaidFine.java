/*
 * Describes a paid fine: order and payment details as strings, a numeric status, an optional
 * GibddLetter and two status lists. String fields start as empty strings and the lists as empty
 * ArrayLists, so a freshly constructed instance returns empty values rather than null.
 * writeToParcel and the Parcel constructor move all twenty-four fields in one fixed order, which
 * both must keep.
 */
package main.java.org.fenromex.data.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class PaidFine implements Parcelable {
    /**
     * Without annotations, these field names are the JSON keys under Gson's default field naming;
     * only gibddLetter is renamed through SerializedName.
     */
    private String id = "";
    private String order = "";
    private String uin = "";
    private String order_date = "";
    private String fine_date = "";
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
     * Numeric status; getStatusText knows the values 1, 2 and 3.
     */
    private int status;

    /**
     * Carried through parceling; getStatusText builds its text from status and does not read this
     * field.
     */
    private String status_text = "";
    private String receipt = "";
    private String payment_order = "";
    private String paid_amount = "";

    @SerializedName("gibdd_letter")
    protected MyFineInfo.GibddLetter gibddLetter;

    /**
     * Plain string statuses, parceled as a string list; statusesFull holds MyFineInfo.Statuses
     * objects, parceled as a typed list.
     */
    private List<String> statuses = new ArrayList<>();
    private List<MyFineInfo.Statuses> statusesFull = new ArrayList<>();
    /**
     * Leaves every field at its initializer: empty strings, status 0, empty lists and a null
     * gibddLetter.
     */
    public PaidFine() {}

    public String getOrder() {
        return order;
    }

    public String getUin() {
        return uin;
    }

    public String getOrder_date() {
        return order_date;
    }

    public String getFine_date() {
        return fine_date;
    }

    public String getKoap() {
        return koap;
    }

    public String getDescription() {
        return description;
    }

    public String getAmount() {
        return amount;
    }

    public String getFull_amount() {
        return full_amount;
    }

    public String getPayment_date() {
        return payment_date;
    }

    public String getPayer() {
        return payer;
    }

    public String getDivision() {
        return division;
    }

    public String getRegion() {
        return region;
    }

    public String getSale_now() {
        return sale_now;
    }

    public int getStatus() {
        return status;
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

    public void setGibddLetter(MyFineInfo.GibddLetter gibddLetter) {
        this.gibddLetter = gibddLetter;
    }

    public String getId() {
        return id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDoc_type() {
        return doc_type;
    }

    public String getDoc_number() {
        return doc_number;
    }

    /**
     * Returns the stored list itself, so changes the caller makes are seen by this object.
     */
    public List<MyFineInfo.Statuses> getStatusesFull() {
        return statusesFull;
    }

    public MyFineInfo.GibddLetter getGibddLetter() {
        return gibddLetter;
    }

    public void setStatusesFull(List<MyFineInfo.Statuses> statusesFull) {
        this.statusesFull = statusesFull;
    }

    public List<String> getStatuses() {
        return statuses;
    }

    public String getStatusText() {
        String statusText = "";

        switch (status) {
            case 1:
                statusText = "ваш платёж в\u00A0обработке";
                break;
            case 2:
                statusText = "оплачен";
                break;
            case 3:
                statusText = "погашен";
                break;
        }

        return statusText;
    }

    public int getGibddLetterStatus() {
        // Returns -1 as the marker for no letter; otherwise it returns the letter's own status.
        return gibddLetter == null ? -1 : gibddLetter.status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the Parcel layout; the Parcel constructor reads the same
        // sequence, so a field that is added or moved must change in both.
        dest.writeString(this.id);
        dest.writeString(this.order);
        dest.writeString(this.uin);
        dest.writeString(this.order_date);
        dest.writeString(this.fine_date);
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
        // Null is allowed; writeParcelable records it, and readParcelable returns null for it.
        dest.writeParcelable(this.gibddLetter, flags);
        dest.writeStringList(this.statuses);
        // Pairs with createTypedArrayList and Statuses.CREATOR on read; a null list comes back as
        // null, not as an empty list.
        dest.writeTypedList(this.statusesFull);
    }

    protected PaidFine(Parcel in) {
        this.id = in.readString();
        this.order = in.readString();
        this.uin = in.readString();
        this.order_date = in.readString();
        this.fine_date = in.readString();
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
        // The GibddLetter class loader lets Android find the class when unparceling.
        this.gibddLetter = in.readParcelable(MyFineInfo.GibddLetter.class.getClassLoader());
        this.statuses = in.createStringArrayList();
        this.statusesFull = in.createTypedArrayList(MyFineInfo.Statuses.CREATOR);
    }

    public static final Parcelable.Creator<PaidFine> CREATOR = new Parcelable.Creator<PaidFine>() {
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
