/*
 * Carries a reply with a status, error text, error code (defaulting to -1) and the list of
 * PaymentDoc orders, in parceled form so PaymentDocAnswer can nest it.
 */
package org.fenromex.data.items.osago.doc

import android.os.Parcel
import android.os.Parcelable

data class PaymentDocResponse(
    val status: String? = "",
    val error_text: String? = "",
    val error_code: Int = -1,
    val orders: ArrayList<PaymentDoc>? = arrayListOf()
) : Parcelable {
    /**
     * createTypedArrayList rebuilds each order with PaymentDoc.CREATOR and returns null when
     * writeTypedList was given a null list.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readInt(),
            source.createTypedArrayList(PaymentDoc.CREATOR)
    )

    override fun describeContents() = 0

    /**
     * Order must match the constructor: two strings, the Int, then the list.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(status)
        writeString(error_text)
        writeInt(error_code)
        writeTypedList(orders)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentDocResponse> = object : Parcelable.Creator<PaymentDocResponse> {
            override fun createFromParcel(source: Parcel): PaymentDocResponse = PaymentDocResponse(source)
            override fun newArray(size: Int): Array<PaymentDocResponse?> = arrayOfNulls(size)
        }
    }
}
