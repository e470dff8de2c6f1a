/*
 * Carries the user, device and email for a code resend request, named for JSON by Moshi and
 * parceled in field order. Only the device OS is optional. It is preceded by a 0/1 flag and stored
 * by constant name, so createFromParcel reads the flag first and calls valueOf only when the flag
 * is nonzero.
 */
package ru.fenromex.analytics.purchases.network.backend.models

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator
import com.squareup.moshi.Json

data class ResendCodeRequest(
    @Json(name = "user_id") val userId: String,
    @Json(name = "device_id") val deviceId: String,
    @Json(name = "email") val email: String,
    @Json(name = "device_os") val deviceOs: DeviceOs?,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(userId)
        writeString(deviceId)
        writeString(email)
        when {
            deviceOs == null -> writeInt(0)
            else -> {
                writeInt(1)
                writeString(deviceOs.name)
            }
        }
    }

    companion object CREATOR : Creator<ResendCodeRequest> {
        override fun createFromParcel(source: Parcel) = with(source) {
            ResendCodeRequest(
                userId = readString()!!,
                deviceId = readString()!!,
                email = readString()!!,
                deviceOs = if (readInt() == 0) null else DeviceOs.valueOf(readString()!!)
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<ResendCodeRequest>(size)
    }
}
