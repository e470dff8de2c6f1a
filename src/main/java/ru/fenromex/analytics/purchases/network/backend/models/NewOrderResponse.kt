/*
 * Carries an order result decoded from JSON, whose keys come from the Moshi names, and writes it
 * to an Android Parcel. writeToParcel and createFromParcel must keep the same order: the id, then
 * the error flag and code, then the message.
 */
package ru.fenromex.analytics.purchases.network.backend.models

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator
import com.squareup.moshi.Json

data class NewOrderResponse(
    @Json(name = "order_id") val orderId: String?,
    @Json(name = "error_code") val errorCode: Long?,
    @Json(name = "error_message") val errorMessage: String?,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(orderId)
        // A nullable Long has no direct Parcel form, so a 0 or 1 flag goes first. A null code
        // writes only the flag and no long.
        when {
            errorCode == null -> writeInt(0)
            else -> {
                writeInt(1)
                writeLong(errorCode)
            }
        }
        writeString(errorMessage)
    }

    companion object CREATOR : Creator<NewOrderResponse> {
        override fun createFromParcel(source: Parcel) = with(source) {
            NewOrderResponse(
                orderId = readString(),
                errorCode = if (readInt() == 0) null else readLong(),
                errorMessage = readString()
            )
        }

        override fun newArray(size: Int): Array<NewOrderResponse?> = arrayOfNulls(size)
    }

}
