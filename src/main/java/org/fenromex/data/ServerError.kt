/*
 * Carries a numeric error code with optional text as a Parcelable value, and CREATOR rebuilds it
 * through the Parcel constructor from what writeToParcel wrote.
 */
package org.fenromex.data

import android.os.Parcel
import android.os.Parcelable

class ServerError : Parcelable {
    var errorCode: Int
    var errorText: String?

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ServerError> = object : Parcelable.Creator<ServerError> {
            override fun createFromParcel(source: Parcel): ServerError {
                return ServerError(source)
            }

            override fun newArray(size: Int): Array<ServerError?> {
                return arrayOfNulls(size)
            }
        }
    }

    constructor(errorCode: Int, errorText: String?) {
        this.errorCode = errorCode
        this.errorText = errorText
    }

    /**
     * This must read the int before the string, the order writeToParcel writes them, and changing
     * one side alone would misread the data.
     */
    constructor(source: Parcel) {
        errorCode = source.readInt()
        errorText = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(errorCode)
        dest.writeString(errorText)
    }

    override fun describeContents(): Int {
        return 0
    }
}
