/*
 * Holds one offer with its price amount, error text and related strings, and carries it across
 * Android Parcels by writing and reading its nine fields in one fixed order. compareTo ranks
 * offers so that positive amounts come first, cheapest ahead, and zero or negative amounts go
 * last.
 */
package org.fenromex.data.items.osago.calculation.offer

import android.os.Parcel
import android.os.Parcelable

data class Offer(
    val offerId: String? = "",
    val id: String? = "",
    val name: String? = "",
    var amount: Double = 0.0,
    var error: String?,
    val logo: String? = "",
    val paymentUrl: String? = "",
    val needAction: String? = "",
    var policyStartDateApproved: String? = ""
) : Parcelable, Comparable<Offer> {
    /**
     * Reads the fields in exactly the order writeToParcel writes them, with amount as a double in
     * fourth place. Changing one side without the other shifts every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(offerId)
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeDouble(amount)
        parcel.writeString(error)
        parcel.writeString(logo)
        parcel.writeString(paymentUrl)
        parcel.writeString(needAction)
        parcel.writeString(policyStartDateApproved)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Positive amounts sort ascending and zero or negative amounts go last. For example, 300
     * against 500 gives -1, 500 against 300 gives 1, 300 against 0 gives -1, and 0 against
     * anything gives 1. It never returns 0, so equal positive amounts give -1.
     */
    override fun compareTo(other: Offer): Int {
        return if (amount > 0f) {
            if (other.amount > 0f && amount > other.amount) 1 else -1
        } else 1
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Offer> = object : Parcelable.Creator<Offer> {
            override fun createFromParcel(parcel: Parcel): Offer {
                return Offer(parcel)
            }

            override fun newArray(size: Int): Array<Offer?> {
                return arrayOfNulls(size)
            }
        }
    }
}
