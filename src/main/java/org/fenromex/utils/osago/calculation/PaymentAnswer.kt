/*
 * Bundles an offer id, an optional nested PaymentResponse, an integer status and an error text
 * into one Parcelable. The nested response is written with writeParcelable and read back using
 * PaymentResponse's class loader. The constructor reads the four values in the order writeToParcel
 * writes them.
 */
package main.java.org.fenromex.utils.osago.calculation

import android.os.Parcel
import android.os.Parcelable

/**
 * paymentResponse has no default, so every caller must pass it explicitly, and null is allowed.
 */
data class PaymentAnswer(var offerId: String? = "",
                         var paymentResponse: PaymentResponse?,
                         var status: Int =0,
                         var error: String? = "") : Parcelable {
    companion object CREATOR : Parcelable.Creator<PaymentAnswer> {
        override fun createFromParcel(parcel: Parcel): PaymentAnswer = PaymentAnswer(parcel)
        override fun newArray(size: Int): Array<PaymentAnswer?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        this.writeString(offerId)
        this.writeParcelable(paymentResponse, flags)
        this.writeInt(status)
        this.writeString(error)
    }

    constructor(parcel: Parcel) : this(parcel.readString(),
                                       parcel.readParcelable<PaymentResponse>(PaymentResponse::class.java.classLoader),
                                       parcel.readInt(),
                                       parcel.readString())
}
