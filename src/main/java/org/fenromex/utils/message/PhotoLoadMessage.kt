/*
 * Passes an image type, tag, order ID and optional photo error between Android components by
 * writing them to a Parcel and reading them back in the same field order.
 */
package org.fenromex.utils.message

import android.os.Parcel
import android.os.Parcelable

data class PhotoLoadMessage(val imageType:Int=0, val tag:String="", val orderID:String="", val photoError:String?="") : Parcelable{
    /**
     * Reads fields in the exact order writeToParcel writes them; the !! on tag and orderID throws
     * if a null string was read there.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(imageType)
        parcel.writeString(tag)
        parcel.writeString(orderID)
        // photoError may be null, which the constructor's final readString accepts without a
        // check.
        parcel.writeString(photoError)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PhotoLoadMessage> {
        override fun createFromParcel(parcel: Parcel): PhotoLoadMessage {
            return PhotoLoadMessage(parcel)
        }

        override fun newArray(size: Int): Array<PhotoLoadMessage?> {
            return arrayOfNulls(size)
        }
    }

}
