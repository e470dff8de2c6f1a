/*
 * Holds the result of an offer calculation: a status, an error code and text, and two lists of
 * offers, so that it can be passed between Android components through a Parcel. The secondary
 * constructor reads the fields in exactly the order that writeToParcel writes them, so the two
 * must change together. compareTo ranks responses by their first offer, using the ordering defined
 * by Offer.
 */
package main.java.org.fenromex.utils.osago.calculation.offer

import android.os.Parcel
import android.os.Parcelable

data class OsagoOfferResponse(
    val status: String? = "",
    val error_code: Int = -1,
    val error_text: String? = "",
    val offers: ArrayList<Offer>? = ArrayList(),
    val errors: ArrayList<Offer>? = ArrayList()
) : Parcelable, Comparable<OsagoOfferResponse> {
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

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OsagoOfferResponse> = object : Parcelable.Creator<OsagoOfferResponse> {
            override fun createFromParcel(source: Parcel): OsagoOfferResponse = OsagoOfferResponse(source)
            override fun newArray(size: Int): Array<OsagoOfferResponse?> = arrayOfNulls(size)
        }
    }

    // Responses without offers sort after those that have offers
    override fun compareTo(other: OsagoOfferResponse): Int {
        // True only when the list is non-null and has at least one element.
        fun fromMax(offers: ArrayList<Offer>?): Boolean {
            return offers != null && offers.size != 0
        }

        // Example: if this response has offers and other has none, the result is -1, so this one
        // sorts first. If this response has no offers, the result is 1 whatever other holds.
        return if (fromMax(offers)) {
            if (fromMax(other.offers)) {
                // Only the first element of each list is compared, so the list's own order decides
                // which offer stands for the response.
                offers!![0].compareTo(other.offers!![0])
            } else {
                -1
            }
        } else {
            1
        }
    }


}
