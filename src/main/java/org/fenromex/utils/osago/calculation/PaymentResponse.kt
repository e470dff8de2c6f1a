/*
 * Holds a payment reply as read-only values that can be passed through a Parcel: a status, an
 * error code and text, the needSmsCode integer and a payment URL.
 */
package main.java.org.fenromex.utils.osago.calculation

import android.os.Parcel
import android.os.Parcelable

class PaymentResponse(val status: String? = "",
                      val error_code: Int = -1,
                      val error_text: String? = "",
                      val needSmsCode: Int = 0,
                      val paymentUrl: String? = ""
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentResponse> = object : Parcelable.Creator<PaymentResponse> {
            override fun createFromParcel(source: Parcel): PaymentResponse = PaymentResponse(source)
            override fun newArray(size: Int): Array<PaymentResponse?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    /**
     * The write order must match the read order in the Parcel constructor below, with strings and
     * ints alternating exactly.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(status)
        writeInt(error_code)
        writeString(error_text)
        writeInt(needSmsCode)
        writeString(paymentUrl)
    }

    constructor(source: Parcel) : this(
            source.readString(),
            source.readInt(),
            source.readString(),
            source.readInt(),
            source.readString()
    )
}
