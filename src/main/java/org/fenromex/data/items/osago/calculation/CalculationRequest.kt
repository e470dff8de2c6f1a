/*
 * Holds five optional strings for a calculation request and moves them through an Android Parcel;
 * the strings carry no names, so writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package org.fenromex.data.items.osago.calculation

import android.os.Parcel
import android.os.Parcelable

data class CalculationRequest(
        var date: String? = "",
        var email: String? = "",
        var phone: String? = "",
        var lastPolicyNumber: String? = "",
        var prolongationInsurerBirthday: String? = ""
) : Parcelable {
    /**
     * Starts from the empty-string defaults and then overwrites every field from the parcel, so a
     * field written as null reads back as null, not as empty.
     */
    constructor(parcel: Parcel) : this() {
        date = parcel.readString()
        email = parcel.readString()
        phone = parcel.readString()
        lastPolicyNumber = parcel.readString()
        prolongationInsurerBirthday = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        parcel.writeString(email)
        parcel.writeString(phone)
        parcel.writeString(lastPolicyNumber)
        parcel.writeString(prolongationInsurerBirthday)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<CalculationRequest> {
        override fun createFromParcel(parcel: Parcel): CalculationRequest {
            return CalculationRequest(parcel)
        }

        override fun newArray(size: Int): Array<CalculationRequest?> {
            return arrayOfNulls(size)
        }
    }
}
