/*
 * Holds the details of one fine payment (fine id, payment document, three flags and a page URL) so
 * they can pass between Android components as a Parcelable and be compared by value. The Parcel
 * constructor must read fields in the same order that writeToParcel writes them: two strings,
 * three single-byte booleans, then one string. Equality and hashing cover all six fields.
 */
package org.fenromex.data.extra

import android.os.Parcel
import android.os.Parcelable

class ExtraPayInfo(
    val fineId: String? = "",
    val paymentDoc: String? = "",
    val receiptAvailable: Boolean = false,
    val insapp: Boolean = false,
    val receipt: Boolean = true,          //порядок важен для конструктора из Parcel
    val pageUrl: String? = ""
) : Parcelable {

    /**
     * Reads fields in the exact order writeToParcel writes them. Any nonzero byte reads as true,
     * so only the zero byte gives false.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fineId)
        parcel.writeString(paymentDoc)
        // Each Boolean takes one byte, 1 or 0, because Parcel is given a byte here and not a
        // Boolean.
        parcel.writeByte(if (receiptAvailable) 1 else 0)
        parcel.writeByte(if (insapp) 1 else 0)
        parcel.writeByte(if (receipt) 1 else 0)
        parcel.writeString(pageUrl)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ExtraPayInfo> {
        override fun createFromParcel(parcel: Parcel): ExtraPayInfo {
            return ExtraPayInfo(parcel)
        }

        override fun newArray(size: Int): Array<ExtraPayInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Null and the default "" count as different values, so ExtraPayInfo(fineId = null) is not
     * equal to ExtraPayInfo().
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExtraPayInfo) return false

        if (fineId != other.fineId) return false
        if (paymentDoc != other.paymentDoc) return false
        if (receiptAvailable != other.receiptAvailable) return false
        if (insapp != other.insapp) return false
        if (receipt != other.receipt) return false
        if (pageUrl != other.pageUrl) return false

        return true
    }

    /**
     * Uses the same six fields as equals, so equal objects hash the same. A null string adds 0,
     * and each Boolean adds 1 or 0 before the next multiply by 31.
     */
    override fun hashCode(): Int {
        var result = fineId?.hashCode() ?: 0
        result = 31 * result + (paymentDoc?.hashCode() ?: 0)
        result = 31 * result + (if (receiptAvailable) 1 else 0)
        result = 31 * result + (if (insapp) 1 else 0)
        result = 31 * result + (if (receipt) 1 else 0)
        result = 31 * result + (pageUrl?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ExtraPayInfo(fineId=$fineId, paymentDoc=$paymentDoc, receiptAvailable=$receiptAvailable, " +
                "insapp=$insapp, receipt=$receipt, pageUrl=$pageUrl)"
    }
}
