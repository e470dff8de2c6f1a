/*
 * Carries a payment result (status, error_code, error_text, needSmsCode and paymentUrl) and copies
 * it to and from an Android Parcel in declaration order, with the two ints written as ints between
 * the strings.
 */
package org.fenromex.data.items.osago.calculation

import android.os.Parcel
import android.os.Parcelable

/**
 * This is a plain class rather than a data class, so it gets no generated equals, hashCode,
 * toString or copy.
 */
class PaymentResponse(
        val status: String? = "",
        val error_code: Int = -1,
        val error_text: String? = "",
        val needSmsCode: Int = 0,
        val paymentUrl: String? = ""
) : Parcelable {

    constructor (source: Parcel): this(
            source.readString(),
            source.readInt(),
            source.readString(),
            source.readInt(),
            source.readString()
    )

    override fun describeContents(): Int { return 0 }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(status)
        writeInt(error_code)
        writeString(error_text)
        writeInt(needSmsCode)
        writeString(paymentUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentResponse> = object : Parcelable.Creator<PaymentResponse> {
            override fun createFromParcel(source: Parcel): PaymentResponse = PaymentResponse(source)
            override fun newArray(size: Int): Array<PaymentResponse?> = arrayOfNulls(size)
        }
    }

}
