/*
 * Represents one insurer offer: company name, program name, price and rate for the policy, price
 * and rate for damage cover, and conditions text. All of these are strings that default to empty.
 * The getters expose the fields under display names, so getPrice returns kaskoValue and getPercent
 * returns kaskoRate. The offer is Parcelable as seven strings in a fixed order, and
 * PriceComparator orders offers by numeric price.
 */
package main.java.org.fenromex.data.kasco.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class KaskoCompany implements Parcelable {

    private String companyName = "";
    private String serviceProgram = "";
    private String kaskoValue = "";
    private String kaskoRate = "";
    private String damageValue = "";
    private String damageRate = "";
    private String hintConditions = "";

    public KaskoCompany() {
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getPrice() {
        return kaskoValue;
    }

    public String getPercent() {
        return kaskoRate;
    }

    public String getProgramName() {
        return serviceProgram;
    }

    public String getDamagePrice() {
        return damageValue;
    }

    public String getDamagePercent() {
        return damageRate;
    }

    public String getConditions() {
        return hintConditions;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setServiceProgram(String serviceProgram) {
        this.serviceProgram = serviceProgram;
    }

    public void setKaskoValue(String kaskoValue) {
        this.kaskoValue = kaskoValue;
    }

    public void setKaskoRate(String kaskoRate) {
        this.kaskoRate = kaskoRate;
    }

    public void setDamageValue(String damageValue) {
        this.damageValue = damageValue;
    }

    public void setDamageRate(String damageRate) {
        this.damageRate = damageRate;
    }

    public void setHintConditions(String hintConditions) {
        this.hintConditions = hintConditions;
    }

    /**
     * Reads the seven strings in the order writeToParcel writes them; a mismatch would silently
     * swap fields such as price and rate.
     */
    protected KaskoCompany(Parcel in) {
        companyName = in.readString();
        serviceProgram = in.readString();
        kaskoValue = in.readString();
        kaskoRate = in.readString();
        damageValue = in.readString();
        damageRate = in.readString();
        hintConditions = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(companyName);
        dest.writeString(serviceProgram);
        dest.writeString(kaskoValue);
        dest.writeString(kaskoRate);
        dest.writeString(damageValue);
        dest.writeString(damageRate);
        dest.writeString(hintConditions);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<KaskoCompany> CREATOR = new Parcelable.Creator<KaskoCompany>() {
        @Override
        public KaskoCompany createFromParcel(Parcel in) {
            return new KaskoCompany(in);
        }

        @Override
        public KaskoCompany[] newArray(int size) {
            return new KaskoCompany[size];
        }
    };

    /**
     * Sorts ascending by price parsed as a double. A price that is null or not a number counts as
     * 0, so it sorts before every positive price: comparing "15000.5" with "abc" turns the second
     * into 0 and returns 1.
     */
    public static class PriceComparator implements Comparator<KaskoCompany> {
        @Override
        public int compare(KaskoCompany left, KaskoCompany right) {
            double l = 0;
            double r = 0;
            try {
                l = Double.parseDouble(left.getPrice());
            } catch (Exception ignored) {
            }
            try {
                r = Double.parseDouble(right.getPrice());
            } catch (Exception ignored) {
            }
            // Explicit comparisons keep the result in -1..1. Equal prices, including two
            // unparseable ones, return 0, so a stable sort keeps their order.
            return l > r ? 1 : (l < r ? -1 : 0);
        }
    }
}
