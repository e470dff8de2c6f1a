/*
 * Extends the fine record with acknowledged and archived flags and keeps them across Parcel round
 * trips. The long constructor hands the shared fine fields to the parent, then sets the two flags
 * plus the inherited location and docInfo itself. When writing and when reading a Parcel, the
 * parent's data is handled first and the two flag bytes come after it, so the two orders must stay
 * matched. CREATOR rebuilds instances through the Parcel constructor.
 */
package org.fenromex.data.items.fine;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.fenromex.data.items.doc_info.DocInfoFines;

public class MyFineListInfo extends MyFineInfo {
    public boolean acknowledged;
    public boolean archived;

    /**
     * Parameter order must match the parent constructor call below; location and docInfo are not
     * passed up but assigned after it returns.
     */
    public MyFineListInfo(long id, String order, String uin, String order_date, String koap, String description, String amount, String full_amount, String payment_date, long fine_date, long index, String payer, boolean acknowledged, boolean archived, int status, String doc_number, String doc_type, String location, DocInfoFines docInfo, int etrans, int progresscf, List<Statuses> list, List<String> listfull, List<String> next_statuses, String receipt, String payment_order, String paid_amount, String region, int can_obts, String division, String sale_now,String status_text,boolean sale_now2, String sts_reg_data, ExtendedLocation extendedLocation, int lostproxy, String  parsed_data, boolean countext, String link, String addr_add, int nppp, double cost) {
        super(id, order, uin, order_date, koap, description, amount, full_amount, payment_date, fine_date, index, payer, status, doc_number, doc_type,etrans,progresscf,list,listfull,
                next_statuses,receipt,payment_order, paid_amount,region,can_obts,division, sale_now,status_text,sale_now2,sts_reg_data,extendedLocation,lostproxy,parsed_data,countext,link,addr_add,nppp,cost);
        this.acknowledged = acknowledged;
        this.archived = archived;
        this.location = location;
        this.docInfo = docInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each flag takes one byte, 1 for true and 0 for false, written after everything the
        // parent writes.
        dest.writeByte(this.acknowledged ? (byte) 1 : (byte) 0);
        dest.writeByte(this.archived ? (byte) 1 : (byte) 0);
    }


    public MyFineListInfo(Parcel in) {
        super(in);
        // Any non-zero byte reads as true; reading these two bytes before super(in) would shift
        // every field the parent reads.
        this.acknowledged = in.readByte() != 0;
        this.archived = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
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

    /**
     * Leaves both flags false.
     */
    public MyFineListInfo() {
    }
}
