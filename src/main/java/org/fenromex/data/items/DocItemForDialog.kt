/*
 * Holds a dialog's document type code with a car index and a driver index, both -1 by default.
 * Gson maps the fields to JSON keys, and the class moves through a Parcel as three ints written in
 * declaration order.
 */
package org.fenromex.data.items

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName as JsonKey

data class DocItemForDialog(
    @JsonKey("type") var type: Int = 0,
    @JsonKey("carIndex") var carIndex: Int = -1,
    @JsonKey("driverIndex") var driverIndex: Int = -1) : Parcelable {

    /**
     * Reads the three ints in the order writeToParcel writes them. Changing either order swaps the
     * values silently.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeInt(carIndex)
        parcel.writeInt(driverIndex)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DocItemForDialog> {
        override fun createFromParcel(parcel: Parcel): DocItemForDialog {
            return DocItemForDialog(parcel)
        }

        override fun newArray(size: Int): Array<DocItemForDialog?> {
            return arrayOfNulls(size)
        }
    }
}
