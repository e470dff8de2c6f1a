/*
 * Holds a response with a status string, an error code and text, a list of offers, and a list of
 * error entries stored as Offer objects. It is parcelled field by field, with both lists built
 * back through Offer.CREATOR. compareTo ranks responses by their first offer only, so responses
 * with offers come before responses without.
 */
package org.fenromex.data.items.osago.calculation.offer

import android.os.Parcel
import android.os.Parcelable

data class OsagoOfferResponse(
    val status: String? = "",
    val error_code: Int = -1,
    val error_text: String? = "",
    val offers: ArrayList<Offer>? = arrayListOf(),
    val errors: ArrayList<Offer>? = arrayListOf()
) : Parcelable, Comparable<OsagoOfferResponse> {
    /**
     * createTypedArrayList returns null when writeTypedList was given null, which matches the
     * nullable list fields.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readInt(),
        source.readString(),
        source.createTypedArrayList(Offer.CREATOR),
        source.createTypedArrayList(Offer.CREATOR)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(status)
        dest.writeInt(error_code)
        dest.writeString(error_text)
        dest.writeTypedList(offers)
        dest.writeTypedList(errors)
    }

    override fun describeContents(): Int = 0

    /**
     * A null or empty offers list here gives 1. Otherwise an empty list on the other side gives
     * -1. Otherwise only the first offers are compared and the rest of each list is ignored. For
     * example, first amounts 200 against 350 give -1.
     */
    override fun compareTo(other: OsagoOfferResponse): Int {
        val result: Int
        if(offers.isNullOrEmpty()){
            result = 1
        }
        else if (other.offers.isNullOrEmpty()){
            result = -1
        }
        else{
            result = offers!![0].compareTo(other.offers?.get(0)!!)
        }

        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OsagoOfferResponse> = object : Parcelable.Creator<OsagoOfferResponse> {
            override fun createFromParcel(parcel: Parcel): OsagoOfferResponse {
                return OsagoOfferResponse(parcel)
            }

            override fun newArray(size: Int): Array<OsagoOfferResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

}
