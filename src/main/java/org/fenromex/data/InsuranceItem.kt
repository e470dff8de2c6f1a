/*
 * Holds one insurance entry's progress, policy URL, provider, order id and end date. All five
 * fields are written to a Parcel in declaration order.
 */
package org.fenromex.data

import android.os.Parcel
import android.os.Parcelable

data class InsuranceItem(
    var progress: Int = 0,
    var policyUrl: String? = "",
    var provider: Int = 0,
    var orderId: String? = "",
    var endDate: String? = ""
) : Parcelable {
    /**
     * Reads ints and strings in exactly the sequence writeToParcel writes them. Swapping any pair
     * shifts every later field. Strings written as null come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(progress)
        parcel.writeString(policyUrl)
        parcel.writeInt(provider)
        parcel.writeString(orderId)
        parcel.writeString(endDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InsuranceItem> {
        override fun createFromParcel(parcel: Parcel): InsuranceItem {
            return InsuranceItem(parcel)
        }

        override fun newArray(size: Int): Array<InsuranceItem?> {
            return arrayOfNulls(size)
        }
    }
}
