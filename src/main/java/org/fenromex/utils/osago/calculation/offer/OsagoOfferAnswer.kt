/*
 * Tracks the loading state of one offer (its id, the response once loaded, a status code, an error
 * text and the insapp flag), parcels it for Android, and orders answers by their responses.
 * update() replaces the response, status and error together, while offerId and insapp stay fixed.
 */
package main.java.org.fenromex.utils.osago.calculation.offer

import android.os.Parcel
import android.os.Parcelable

class OsagoOfferAnswer(var offerId: String,
                       var osagoOfferResponse: OsagoOfferResponse?, //null - значит не начинали загрузку
                       var status: Int = 0, var error: String? = "",
                       var insapp: Boolean = false) : Parcelable,
    Comparable<OsagoOfferAnswer> {
    constructor(source: Parcel) : this(
            source.readString()!!,
            source.readParcelable<OsagoOfferResponse>(OsagoOfferResponse::class.java.classLoader),
            source.readInt(),
            source.readString(),
            source.readByte() != 0.toByte()) {
    }

    /**
     * Omitted arguments reset status to 0 and error to "". The call update(resp) therefore also
     * clears any earlier error.
     */
    fun update (osagoOfferResponse: OsagoOfferResponse?, status: Int = 0, error: String? = "") {
        this.osagoOfferResponse = osagoOfferResponse
        this.status = status
        this.error = error
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(offerId)
        dest.writeParcelable(osagoOfferResponse, 0)
        dest.writeInt(status)
        dest.writeString(error)
        dest.writeByte(if (insapp) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OsagoOfferAnswer> = object : Parcelable.Creator<OsagoOfferAnswer> {
            override fun createFromParcel(source: Parcel): OsagoOfferAnswer = OsagoOfferAnswer(source)
            override fun newArray(size: Int): Array<OsagoOfferAnswer?> = arrayOfNulls(size)
        }
    }

    override fun compareTo(other: OsagoOfferAnswer): Int {
        // If this answer has no response it returns 1 without looking at the other answer. If only
        // the other answer lacks one, the result is -1. Otherwise OsagoOfferResponse.compareTo
        // decides the order.
        val localOfferListValue = osagoOfferResponse ?: return 1
        val otherOfferListValue = other.osagoOfferResponse ?: return -1
        return localOfferListValue.compareTo(otherOfferListValue)
    }
}
