/*
 * Carries two flags to the add-document screen as a Parcelable. Each flag is written as a single
 * byte, 1 or 0, and read back in the same order.
 */
package org.fenromex.data.extra

import android.os.Parcel
import android.os.Parcelable

/**
 * Extra of the "add a document" screen: fromWelcome when it is opened from the start screens,
 * licenseSkipped when the driver's licence form was skipped on the way to it.
 */
class ExtraAddDocument(
    val fromWelcome: Boolean = false,
    val licenseSkipped: Boolean = false
) : Parcelable {

    /**
     * Any non-zero byte reads as true; the two reads must stay in writeToParcel's order.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (fromWelcome) 1 else 0)
        parcel.writeByte(if (licenseSkipped) 1 else 0)
    }

    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Android looks
     * up to rebuild the extra.
     */
    companion object CREATOR : Parcelable.Creator<ExtraAddDocument> {
        override fun createFromParcel(parcel: Parcel): ExtraAddDocument {
            return ExtraAddDocument(parcel)
        }

        override fun newArray(size: Int): Array<ExtraAddDocument?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "ExtraAddDocument(fromWelcome=$fromWelcome, licenseSkipped=$licenseSkipped)"
    }
}
