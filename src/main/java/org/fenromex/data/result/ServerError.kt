/*
 * Carries a server error code and an optional message as an ErrorType that can cross an Android
 * Parcel. writeToParcel writes the code and then the message, and the Parcel constructor must read
 * them back in that same order.
 */
package org.fenromex.data.result

import android.os.Parcel
import android.os.Parcelable
import app.core.ErrorType

class ServerError(var code: Int, var message: String?) : ErrorType, Parcelable {
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(code)
        dest.writeString(message)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ServerError> = object : Parcelable.Creator<ServerError> {
            override fun createFromParcel(source: Parcel): ServerError = ServerError(source)
            override fun newArray(size: Int): Array<ServerError?> = arrayOfNulls(size)
        }
    }
}
