/*
 * Adds active and hidden flags to MyFineInfo, and its full constructor also attaches a
 * DocInfoFines and a location. Only the two flags are parceled here, as bytes after the superclass
 * data; the rest of the Parcel layout comes from MyFineInfo.
 */
package main.java.org.fenromex.data.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MyFineListInfo extends MyFineInfo {
    public boolean active;
    public boolean hidden;

    /**
     * Empty instance that takes its defaults from MyFineInfo's no-argument constructor.
     */
    public MyFineListInfo() {
        super();
    }

    public MyFineListInfo(String id, String order, String uin, String order_date, String fine_date, String koap, String description, String amount, String full_amount, String payment_date, String payer, String division, boolean active, boolean hidden, int doc_type, String region, String sale_now, String fineLocation, DocInfoFines docInfoFines, int status, int car_id, List<Statuses> statuses, List<String> statusesText, String receipt, String payment_order, String paid_amount, String dateLine, int gibddLetterStatus, boolean archived, boolean archivePaid, String location, boolean locationForService, GibddLetter gibddLetter) {
        super(id, order, uin, order_date, fine_date, koap, description, amount, full_amount, payment_date, payer, division, doc_type, region, sale_now, status, car_id, statuses, statusesText, receipt, payment_order, paid_amount, dateLine, gibddLetterStatus, archived, archivePaid, location, locationForService, gibddLetter);
        this.active = active;
        this.hidden = hidden;
        // Assigned after super, so fineLocation is the value the object keeps, replacing the
        // location passed to the superclass.
        this.location = fineLocation;
        // docInfo is a superclass field; here it holds the document together with its fine JSON,
        // car id and region id.
        this.docInfo = docInfoFines;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each boolean travels as one byte, 1 for true and 0 for false.
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hidden ? (byte) 1 : (byte) 0);
    }

    protected MyFineListInfo(Parcel in) {
        super(in);
        // Any non-zero byte reads back as true; the order must match writeToParcel: active, then
        // hidden.
        this.active = in.readByte() != 0;
        this.hidden = in.readByte() != 0;
    }

    public static final Parcelable.Creator<MyFineListInfo> CREATOR = new Parcelable.Creator<MyFineListInfo>() {
        @Override
        public MyFineListInfo createFromParcel(Parcel source) {
            return new MyFineListInfo(source);
        }

        @Override
        public MyFineListInfo[] newArray(int size) {
            return new MyFineListInfo[size];
        }
    };
}
