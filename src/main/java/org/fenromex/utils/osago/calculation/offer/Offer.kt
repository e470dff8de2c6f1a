/*
 * Describes one insurance offer (ids, name, price, logo, payment link, pending action and a
 * start-date string), which can be passed through a Parcel and sorted by price. writeToParcel and
 * the Parcel constructor must keep the same field order, which is eight strings and a double in
 * their declared positions, then a byte for insapp, then the last string. The companion also
 * offers an SMS-check test on the needAction value.
 */
package main.java.org.fenromex.utils.osago.calculation.offer

import android.os.Parcel
import android.os.Parcelable
import app.core.StringUtils as TextUtils2

data class Offer(val offerId: String? = "",
                 val id: String? = "",
                 val name: String?  = "",
                 var amount: Double = 0.0,
                 var error: String?,
                 val logo: String? = "",
                 val paymentUrl: String? = "",
                 val needAction: String? = "",
                 var insapp: Boolean,
                 var policyStartDateApproved: String? = ""): Parcelable, Comparable<Offer> {
    /**
     * Reads the fields in the same order as writeToParcel; the byte read in ninth place becomes
     * insapp, true for any non-zero value.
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
            parcel.readByte() != 0.toByte(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(offerId)
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeDouble(amount)
        parcel.writeString(error)
        parcel.writeString(logo)
        parcel.writeString(paymentUrl)
        parcel.writeString(needAction)
        // Parcel has no boolean writer used here, so insapp travels as a byte of 1 or 0.
        parcel.writeByte(if (insapp) 1 else 0)
        parcel.writeString(policyStartDateApproved)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        const val CHECK_SMS = "check_sms"

        @JvmStatic
        fun isNeedSms (needAction: String?): Boolean = !TextUtils2.isEmpty(needAction) && CHECK_SMS == needAction

        @JvmField
        val CREATOR = object : Parcelable.Creator<Offer> {
            override fun createFromParcel(parcel: Parcel): Offer {
                return Offer(parcel)
            }

            override fun newArray(size: Int): Array<Offer?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Offers with amount 0 or less always compare greater than positive ones, so they sort last,
     * and compare equal among themselves. Example: 1000 vs 2000 gives -1, 2000 vs 1000 gives 1,
     * 0 vs 500 gives 1, and equal amounts give 0.
     */
    override fun compareTo(other: Offer): Int =
        if (amount > 0) {
            if (other.amount > 0) {
                // Because amount is a var, changing it after a list has been sorted changes this
                // ordering, and the list is not re-sorted.
                amount.compareTo(other.amount)
            } else -1
        } else if (other.amount > 0) 1 else 0
}
