/*
 * Holds a person's fio, passport and passportDate strings, parcels them in that order, and
 * compares and hashes by all three.
 */
package main.java.org.fenromex.utils.osago.extension

import android.os.Parcel
import android.os.Parcelable

class OwnerInfo() : Parcelable {
    var fio: String? = ""
    var passport: String? = ""
    var passportDate: String? = ""

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fio)
        parcel.writeString(passport)
        parcel.writeString(passportDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads the fields in writeToParcel's order. All three are Strings, so a change in order would
     * not fail; it would silently move values into the wrong fields.
     */
    constructor(parcel: Parcel) : this() {
        fio = parcel.readString()
        passport = parcel.readString()
        passportDate = parcel.readString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as OwnerInfo

        if (fio != other.fio) return false
        if (passport != other.passport) return false
        if (passportDate != other.passportDate) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the fields with a multiplier of 31 and counts null as 0. For example, if all three
        // fields are null, the result is 0*31+0, then 0*31+0, which gives 0.
        var result = fio?.hashCode() ?: 0
        result = 31 * result + (passport?.hashCode() ?: 0)
        result = 31 * result + (passportDate?.hashCode() ?: 0)
        return result
    }

    companion object {
        /**
         * readParcelable finds this static CREATOR to rebuild the owner and insurer objects inside
         * ExtensionInfo.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<OwnerInfo> {
            override fun createFromParcel(parcel: Parcel): OwnerInfo {
                return OwnerInfo(parcel)
            }

            override fun newArray(size: Int): Array<OwnerInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
