/*
 * Describes a banner button (label, text color, background color list, action string) as a
 * Parcelable. Fields are written in order and read back in the same order.
 */
package org.fenromex.data.nofinebanner

import android.os.Parcel
import android.os.Parcelable

data class FButton(
        val text: String? ="",
        val textColor: String? = "FFFFFF",
        val backgroundColors: ArrayList<String>? = null,
        val action: String? = "",
) : Parcelable {
    /**
     * The order must mirror writeToParcel. createStringArrayList returns an ArrayList, or null
     * when null was written.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.createStringArrayList(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(textColor)
        // A null list is written as a marker, so it comes back as null, not empty.
        parcel.writeStringList(backgroundColors)
        parcel.writeString(action)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FButton> {
        override fun createFromParcel(parcel: Parcel): FButton {
            return FButton(parcel)
        }

        override fun newArray(size: Int): Array<FButton?> {
            return arrayOfNulls(size)
        }
    }
}
