/*
 * Login reply holding an optional error code and message, mapped to JSON by Moshi and parcelled
 * with a presence flag for the code.
 */
package ru.fenromex.analytics.purchases.network.backend.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class LoginResponse (
        /* код ошибки */
    @Json(name="error_code")
    val errorCode: Int?,
        /* описание ошибки */
    @Json(name="error_message")
    val errorMessage: String?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
                // An Int cannot be written as null, so a 0 or 1 flag comes first; a code of 5
                // writes 1 then 5, while null writes only 0.
                if (errorCode == null) {
                    out.writeInt(0)
                } else {
                    out.writeInt(1)
                    out.writeInt(errorCode)
                }
                // writeString takes null, so the message needs no flag.
                out.writeString(errorMessage)
            }

    class LoginResponseCreator: Parcelable.Creator<LoginResponse> {
        override fun createFromParcel(parcel: Parcel) =
            LoginResponse(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString()
            )

        override fun newArray(size: Int) = arrayOfNulls<LoginResponse>(size)
    }

    companion object {
        @JvmField
        val CREATOR = LoginResponse.LoginResponseCreator()
    }
}
