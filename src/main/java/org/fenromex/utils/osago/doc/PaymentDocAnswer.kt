/*
 * Tracks a two-step request, first the status and then the document itself, together with an offer
 * id, the latest response, a status code and error text. goToNextStep moves from STEP_STATUS to
 * STEP_GET, and update replaces the response, status and error in place. All five fields are
 * parcelled in declaration order.
 */
package main.java.org.fenromex.utils.osago.doc

import android.os.Parcel
import android.os.Parcelable

data class PaymentDocAnswer(
    var step: Int = STEP_STATUS,  // Получить статус или сам документ
    var offerId: String? = "",
    var policyDocResponse: PaymentDocResponse?,
    var status: Int = 0,
    var error: String? = ""
) : Parcelable {

    /**
     * Clears the error before switching step, so an error from the status step does not carry
     * over. offerId and the response are kept, and a repeated call leaves step at STEP_GET.
     */
    fun goToNextStep() {
        error = ""
        step = STEP_GET
    }

    /**
     * Replaces all three values together. Omitted arguments fall back to 0 and an empty string, so
     * a call with only a response wipes an earlier error.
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

    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString(),
        source.readParcelable<PaymentDocResponse>(PaymentDocResponse::class.java.classLoader),
        source.readInt(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(step)
        writeString(offerId)
        // A null response is allowed here, and the constructor's readParcelable returns null for
        // it.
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
