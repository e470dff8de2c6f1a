/*
 * Describes a banner (icon, text, two colors and an optional button) as a Parcelable. It flattens
 * fields in the order icon, button, text, textColor, textSelectionColor. The parcel constructor
 * must read them back in exactly that order.
 */
package org.fenromex.data.nofinebanner

import android.os.Parcel
import android.os.Parcelable
import app.core.ResourceUtils

data class FBanner(
        val icon: String? = "",
        val button: FButton? = null,
        val text: String? = "",
        val textColor: String? = "000000",
        val textSelectionColor: String? = "000000",
) : Parcelable {
    /**
     * The read order must match writeToParcel. Swapping any two reads shifts every later field.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            ResourceUtils.readParcelable<FButton>(parcel, FButton::class.java),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(icon)
        // writeParcelable also accepts a null button.
        parcel.writeParcelable(button, flags)
        parcel.writeString(text)
        parcel.writeString(textColor)
        parcel.writeString(textSelectionColor)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FBanner> {
        override fun createFromParcel(parcel: Parcel): FBanner {
            return FBanner(parcel)
        }

        override fun newArray(size: Int): Array<FBanner?> {
            return arrayOfNulls(size)
        }
    }
}
