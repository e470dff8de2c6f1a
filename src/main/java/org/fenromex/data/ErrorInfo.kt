/*
 * A Parcelable pair of an error code and optional text. It is written as an int and then a string,
 * and read back in that order.
 */
package org.fenromex.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Класс информации об ошибке.
 *
 * @param code код ошибки
 * @param text текст ошибки
 */
class ErrorInfo(var code: Int, var text: String?) : Parcelable {
    /**
     * The read order must match writeToParcel. The code is a primitive int and never comes back
     * null, while text may.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code)
        parcel.writeString(text)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ErrorInfo> {
        override fun createFromParcel(parcel: Parcel): ErrorInfo {
            return ErrorInfo(parcel)
        }

        override fun newArray(size: Int): Array<ErrorInfo?> {
            return arrayOfNulls(size)
        }
    }
}
