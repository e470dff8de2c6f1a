/*
 * Holds a company's name, inn, kpp and address, parcels them in that order and answers whether the
 * record counts as active.
 */
package org.fenromex.data.model.lc;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.StringUtils;

public class LegalCompany implements Parcelable {

    String name = "";
    String inn = "";
    String kpp = "";
    String address = "";

    /**
     * Field order must match writeToParcel; a field reads as null if null was written.
     */
    public LegalCompany(Parcel in) {
        name = in.readString();
        inn = in.readString();
        kpp = in.readString();
        address = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(inn);
        dest.writeString(kpp);
        dest.writeString(address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LegalCompany> CREATOR = new Creator<LegalCompany>() {
        @Override
        public LegalCompany createFromParcel(Parcel source) {
            return new LegalCompany(source);
        }

        @Override
        public LegalCompany[] newArray(int size) {
            return new LegalCompany[size];
        }
    };

    public String getAddress() {
        return address;
    }

    public String getInn() {
        return inn;
    }

    public String getKpp() {
        return kpp;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns true only when inn is non-empty and either kpp is non-empty or hidePhysicalPersons
     * is true, since && binds tighter than ||. Example: inn set, kpp empty and flag false give
     * false; the same record with flag true gives true; an empty inn gives false whatever the
     * flag.
     */
    public Boolean isActive(boolean hidePhysicalPersons) {
        return !(StringUtils.isEmpty(this.inn) || StringUtils.isEmpty(this.kpp) && !hidePhysicalPersons);
    }
}
