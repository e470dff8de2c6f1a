/*
 * Keeps the state of a two-step document request: step starts at STEP_STATUS and goToNextStep
 * moves it to STEP_GET, while update stores each reply with its status and error. It nests a
 * PaymentDocResponse when parceled, so the whole state can be passed between Android components.
 */
package org.fenromex.data.items.osago.doc

import android.os.Parcel
import android.os.Parcelable
import app.core.ParcelHelper

/**
 * получение документа после платежа
 */

data class PaymentDocAnswer(
    var step: Int = STEP_STATUS,
    var offerId: String? = "",
    var policyDocResponse: PaymentDocResponse?,
    var status: Int = 0,
    var error: String? = ""
) : Parcelable {
    /**
     * Reads back in writeToParcel's order; the nested response sits third, between offerId and
     * status.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString(),
            ParcelHelper.readParcelableCompat(source, PaymentDocResponse::class.java) as PaymentDocResponse?,
            source.readInt(),
            source.readString()
    )

    /**
     * Replaces all three result fields at once; omitted arguments reset status to 0 and error to
     * an empty string rather than keeping old values.
     */
    fun update(
        policyDocResponse: PaymentDocResponse?,
        status: Int = 0,
        error: String? = ""
    ) {
        this.policyDocResponse = policyDocResponse
        this.status = status
        this.error = error
    }

    /**
     * Clearing error keeps a status-step error from carrying into STEP_GET; step becomes 2
     * whatever its current value.
     */
    fun goToNextStep() {
        error = ""
        step = STEP_GET
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(step)
        writeString(offerId)
        writeParcelable(policyDocResponse, 0)
        writeInt(status)
        writeString(error)
    }

    companion object {
        const val STEP_STATUS = 1
        const val STEP_GET = 2

        @JvmField
        val CREATOR: Parcelable.Creator<PaymentDocAnswer> = object : Parcelable.Creator<PaymentDocAnswer> {
            override fun createFromParcel(source: Parcel): PaymentDocAnswer = PaymentDocAnswer(source)
            override fun newArray(size: Int): Array<PaymentDocAnswer?> = arrayOfNulls(size)
        }
    }
}
