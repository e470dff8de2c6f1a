/*
 * Extends the server answer with a list of legal companies and parcels that list after the
 * parent's data.
 */
package org.fenromex.data.model.lc;

import android.os.Parcel;

import java.util.ArrayList;

import org.fenromex.data.items.ServerAnswer;

public class LegalCompanyResponse extends ServerAnswer {

    ArrayList<LegalCompany> results = new ArrayList<>();

    public LegalCompanyResponse() {
    }

    /**
     * Returns the held list itself, so changes made through it affect this response.
     */
    public ArrayList<LegalCompany> getResult() {
        return results;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the parent data, so the Parcel constructor must read super(in) first and
        // then the list with LegalCompany.CREATOR.
        dest.writeTypedList(this.results);
    }

    public LegalCompanyResponse(Parcel in) {
        super(in);
        this.results = in.createTypedArrayList(LegalCompany.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LegalCompanyResponse> CREATOR = new Creator<LegalCompanyResponse>() {
        @Override
        public LegalCompanyResponse createFromParcel(Parcel source) {
            return new LegalCompanyResponse(source);
        }

        @Override
        public LegalCompanyResponse[] newArray(int size) {
            return new LegalCompanyResponse[size];
        }
    };
}
