/*
 * Parcelable result of a receipt lookup: an optional ReceiptInfo, an integer status and an
 * optional error text. CREATOR rebuilds it through the Parcel constructor, which reads the fields
 * back in the order writeToParcel writes them.
 */
package org.fenromex.data

import android.os.Parcel
import android.os.Parcelable
import app.core.ParcelUtils
import org.fenromex.data.items.ReceiptInfo

data class ReceiptAnswer(
    val receiptInfo: ReceiptInfo?,
    val status: Int,
    val error: String?
) : Parcelable {
    /**
     * Reads receiptInfo, status and error in the same order as writeToParcel; changing the order
     * in one requires the same change in the other.
     */
    constructor(source: Parcel) : this(
        ParcelUtils.readParcelable(source, ReceiptInfo::class.java),
        source.readInt(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(receiptInfo, 0)
        dest.writeInt(status)
        dest.writeString(error)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReceiptAnswer> = object : Parcelable.Creator<ReceiptAnswer> {
            override fun createFromParcel(source: Parcel): ReceiptAnswer {
                return ReceiptAnswer(source)
            }

            override fun newArray(size: Int): Array<ReceiptAnswer?> {
                return arrayOfNulls(size)
            }
        }
    }
}
