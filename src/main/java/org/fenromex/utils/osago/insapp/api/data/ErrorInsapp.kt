/*
 * Parcelable base error carrying a type string and message text. It is open so InsappErrorFields
 * can extend it. A parcel does not record which class wrote it, so data written by a subclass must
 * be read back with that subclass's CREATOR.
 */
package main.java.org.fenromex.utils.osago.insapp.api.data

import android.os.Parcel
import android.os.Parcelable

open class ErrorInsapp(
    //тип ошибки
    var type: String? = "",
    //текстовое сообщение об ошибке
    var message: String? = "") : Parcelable {
    /**
     * Read order must match writeToParcel: type first, then message.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()) {
    }

    /**
     * Subclasses that add data override this and must keep writing these two strings first.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(message)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ErrorInsapp> {
        override fun createFromParcel(parcel: Parcel): ErrorInsapp {
            return ErrorInsapp(parcel)
        }

        override fun newArray(size: Int): Array<ErrorInsapp?> {
            return arrayOfNulls(size)
        }
    }
}
