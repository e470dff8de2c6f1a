/*
 * Describes a region by a code and several names, with a list of child entries and two optional
 * phone strings, and parcels all of them. writeToParcel and the Parcel constructor use the same
 * seven-field order, so a new field has to go at the same position in both. toString joins code
 * and name with one space; for example, code "01" and name "North" give "01 North".
 */
package org.fenromex.data.items.koap;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Region implements Parcelable {
    public String code;
    public String name;
    public String shortName;
    public String fullName;
    /**
     * Starts empty for instances built with the no-arg constructor; the Parcel constructor
     * replaces it with a newly created list.
     */
    public List<String> children = new ArrayList<>();
    /** The region's traffic police duty phones, one per line; null when unknown. */
    public String gibddPhone;
    /** The region's trust line phones, one per line; null when unknown. */
    public String doverPhone;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return this.code+" "+this.name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeString(this.shortName);
        dest.writeString(this.fullName);
        dest.writeStringList(this.children);
        // Phones come last, after children; writeString also accepts their null values.
        dest.writeString(this.gibddPhone);
        dest.writeString(this.doverPhone);
    }


    public Region() {
    }

    public Region(Parcel in) {
        this.code = in.readString();
        this.name = in.readString();
        this.shortName = in.readString();
        this.fullName = in.readString();
        this.children = in.createStringArrayList();
        this.gibddPhone = in.readString();
        this.doverPhone = in.readString();
    }

    public static final Creator<Region> CREATOR = new Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel source) {
            return new Region(source);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };
}
