/*
 * Pairs a code with a display name, both empty strings by default, and parcels them as two strings
 * with code first; the Parcel constructor reads them back in that order. As a data class, equality
 * compares both values.
 */
package main.java.org.fenromex.utils.osago.calculation

import android.os.Parcel
import android.os.Parcelable

data class Purpose(val code: String? = "", val name: String? = "") : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Purpose> = object : Parcelable.Creator<Purpose> {
            override fun createFromParcel(source: Parcel): Purpose = Purpose(source)
            override fun newArray(size: Int): Array<Purpose?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(code)
        writeString(name)
    }

    constructor(source: Parcel) : this(
            source.readString(),
            source.readString()
    )
}
