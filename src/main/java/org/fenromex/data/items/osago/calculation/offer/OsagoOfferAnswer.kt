/*
 * Tracks the answer for one offerId: a possibly absent OsagoOfferResponse, an integer status, an
 * error text and an insapp flag. update replaces the response, status and error together, while
 * offerId and insapp keep their values. The object passes through Parcels in one fixed field
 * order. compareTo defers to the OsagoOfferResponse ordering and puts answers without a response
 * after those with one.
 */
package org.fenromex.data.items.osago.calculation.offer

import android.os.Parcel
import android.os.Parcelable

import app.core.ParcelUtils

class OsagoOfferAnswer(
    var offerId: String,
    var osagoOfferResponse: OsagoOfferResponse?,
    var status: Int = 0,
    var error: String? = "",
    var insapp: Boolean = false
) : Parcelable, Comparable<OsagoOfferAnswer> {

    /**
     * Reads in the same order as writeToParcel. offerId is read with !!, so a null string in that
     * slot throws. insapp comes back from a byte, where any nonzero value means true.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        ParcelUtils.readParcelable(source, OsagoOfferResponse::class.java) as OsagoOfferResponse?,
        source.readInt(),
        source.readString(),
        source.readByte() != 0.toByte()
    )

    /**
     * Обновляет данные ответа
     * (полученный оффер/статус/ошибку)
     */
    fun update(
        osagoOfferResponse: OsagoOfferResponse?,
        status: Int = 0,
        error: String? = ""
    ) {
        // Omitted arguments reset status to 0 and error to an empty string rather than keeping the
        // previous values.
        this.osagoOfferResponse = osagoOfferResponse
        this.status = status
        this.error = error
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(offerId)
        // Written with flags 0 and read back through ParcelUtils.readParcelable in the Parcel
        // constructor, so both sides must keep this position.
        dest.writeParcelable(osagoOfferResponse, 0)
        dest.writeInt(status)
        dest.writeString(error)
        dest.writeByte(if (insapp) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A null response on this side gives 1, even when the other side is also null. A response here
     * with a null one on the other side gives -1. When both exist, OsagoOfferResponse.compareTo
     * decides.
     */
    override fun compareTo(other: OsagoOfferAnswer): Int {
        return osagoOfferResponse?.let {
            other.osagoOfferResponse?.let { itResp ->
                it.compareTo(itResp)
            } ?: -1
        } ?: 1
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OsagoOfferAnswer> = object : Parcelable.Creator<OsagoOfferAnswer> {
            override fun createFromParcel(source: Parcel): OsagoOfferAnswer {
                return OsagoOfferAnswer(source)
            }

            override fun newArray(size: Int): Array<OsagoOfferAnswer?> {
                return arrayOfNulls(size)
            }
        }
    }

}
