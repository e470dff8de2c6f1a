/*
 * Holds one order record (order and car identifiers, dates, provider code, photo name and policy
 * type) as a Parcelable, so it can travel inside PaymentDocResponse lists. writeToParcel and the
 * Parcel constructor must handle the same nine values in the same order, with provider as the only
 * Int, in seventh place. Moving a field on one side only shifts every later value.
 */
package org.fenromex.data.items.osago.doc

import android.os.Parcel
import android.os.Parcelable

data class PaymentDoc(
    var orderId: String? = "",
    var carNumber: String? = "",
    var carModel: String? = "",
    val startDate: String? = "",
    var endDate: String? = "",
    val orderDate: String? = "",
    var provider: Int = CODE_INGURU,
    var photoName: String? = "",
    var type: String? = POLICY_TYPE_OSAGO
) : Parcelable {
    /**
     * Each read mirrors a write in writeToParcel; readString can return null, which the nullable
     * String fields accept.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(orderId)
        writeString(carNumber)
        writeString(carModel)
        writeString(startDate)
        writeString(endDate)
        writeString(orderDate)
        writeInt(provider)
        writeString(photoName)
        writeString(type)
    }

    /**
     * Provider codes 0 to 3 go into provider, and the POLICY_TYPE strings go into type.
     */
    companion object {
        const val CODE_INGURU = 0
        const val CODE_INSAPP = 1
        const val CODE_LOCAL = 2
        const val CODE_APPAGENT = 3

        @JvmField
        val CREATOR: Parcelable.Creator<PaymentDoc> = object : Parcelable.Creator<PaymentDoc> {
            override fun createFromParcel(source: Parcel): PaymentDoc = PaymentDoc(source)
            override fun newArray(size: Int): Array<PaymentDoc?> = arrayOfNulls(size)
        }

        const val POLICY_TYPE_OSAGO = "OSAGO"
        const val POLICY_TYPE_KASKO = "KASKO"
        const val POLICY_TYPE_MINIKASKO = "MINIKASKO"
    }
}
