/*
 * Wraps an offer id, a nested PaymentResponse, a status code and error text for passing through an
 * Android Parcel; the nested response sits between offerId and status on both the write and read
 * sides.
 */
package org.fenromex.data.items.osago.calculation

import android.os.Parcel
import android.os.Parcelable
import app.core.ParcelUtils

data class PaymentAnswer(
        var offerId: String? = "",
        var paymentResponse: PaymentResponse?,
        var status: Int = 0,
        var error: String? = ""
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            ParcelUtils.readParcelable(parcel, PaymentResponse::class.java),
            parcel.readInt(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(offerId)
        // Passes the outer flags on to the nested PaymentResponse; a null response is written as a
        // null marker.
        parcel.writeParcelable(paymentResponse, flags)
        parcel.writeInt(status)
        parcel.writeString(error)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<PaymentAnswer> {
        override fun createFromParcel(parcel: Parcel): PaymentAnswer {
            return PaymentAnswer(parcel)
        }

        override fun newArray(size: Int): Array<PaymentAnswer?> {
            return arrayOfNulls(size)
        }
    }
}
