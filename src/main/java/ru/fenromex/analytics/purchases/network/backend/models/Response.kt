/*
 * A generic backend reply with an optional numeric error code and a message. It is parceled as a
 * 0/1 flag, then the code only when the flag is 1, then the message.
 */
package ru.fenromex.analytics.purchases.network.backend.models

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator
import com.squareup.moshi.Json

data class Response(
    @Json(name = "error_code") val errorCode: Long?,
    @Json(name = "error_message") val errorMessage: String?,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        when {
            errorCode == null -> writeInt(0)
            else -> {
                writeInt(1)
                writeLong(errorCode)
            }
        }
        writeString(errorMessage)
    }

    companion object CREATOR : Creator<Response> {
        override fun createFromParcel(source: Parcel) = with(source) {
            Response(
                errorCode = if (readInt() == 0) null else readLong(),
                errorMessage = readString()
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<Response>(size)
    }
}
