/*
 * Holds a list of MyFineInfo entries plus a status code and error text, and moves them through an
 * Android Parcel; the Parcel constructor reads the fields in the same order that writeToParcel
 * writes them.
 */
package org.fenromex.data.items.fine

import android.os.Parcel
import android.os.Parcelable

data class PaidFinesAnswer(
        var paidFinesList: ArrayList<MyFineInfo>?,
        var status: Int = 0,
        var error: String? = ""
) : Parcelable {

    /**
     * A null list stays null: writeTypedList records it as null, and createTypedArrayList then
     * returns null.
     */
    constructor(source: Parcel) : this(
            source.createTypedArrayList(MyFineInfo.CREATOR),
            source.readInt(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeTypedList(paidFinesList)
        writeInt(status)
        writeString(error)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaidFinesAnswer> = object : Parcelable.Creator<PaidFinesAnswer> {
            override fun createFromParcel(source: Parcel): PaidFinesAnswer = PaidFinesAnswer(source)
            override fun newArray(size: Int): Array<PaidFinesAnswer?> = arrayOfNulls(size)
        }
    }
}
