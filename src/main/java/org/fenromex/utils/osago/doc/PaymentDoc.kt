/*
 * Carries one order's car number, model, start, end and order dates and a flag through an Android
 * Parcel. writeToParcel writes seven fields in a fixed order, and the Parcel constructor reads
 * them back in that same order.
 */
package main.java.org.fenromex.utils.osago.doc

import android.os.Parcel
import android.os.Parcelable

data class PaymentDoc(
    val orderId: String? = "",
    val carNumber: String? = "",
    val carModel: String? = "",
    val startDate: String? = "",
    val endDate: String? = "",
    val orderDate: String? = "",
    val insapp: Boolean = false
) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them. A reorder in one place must
     * be mirrored in the other, or values land in the wrong properties.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        1 == source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(orderId)
        writeString(carNumber)
        writeString(carModel)
        writeString(startDate)
        writeString(endDate)
        writeString(orderDate)
        // The Boolean travels as an Int: true writes 1 and false writes 0. The reader treats only
        // 1 as true, so any other value reads back as false.
        writeInt((if (insapp) 1 else 0))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentDoc> = object : Parcelable.Creator<PaymentDoc> {
            override fun createFromParcel(source: Parcel): PaymentDoc = PaymentDoc(source)
            override fun newArray(size: Int): Array<PaymentDoc?> = arrayOfNulls(size)
        }
    }
}
