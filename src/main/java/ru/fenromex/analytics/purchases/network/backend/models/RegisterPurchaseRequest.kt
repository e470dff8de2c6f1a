/*
 * Describes a purchase to register with the backend, serialized to JSON under snake_case keys and
 * to a Parcel for passing within the app. Required strings and longs are written directly. The
 * nullable price and store get a 0/1 flag before the value, while nullable strings rely on
 * Parcel's own null handling. The reader takes fields in exactly the written order, so adding a
 * field on one side only shifts every later read.
 */
package ru.fenromex.analytics.purchases.network.backend.models

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator
import com.squareup.moshi.Json

data class RegisterPurchaseRequest(
    @Json(name = "sku") val sku: String,
    @Json(name = "token") val token: String,
    @Json(name = "user_id") val userId: String,
    @Json(name = "device_id") val deviceId: String,
    @Json(name = "device_os") val deviceOs: DeviceOs,
    @Json(name = "app_version") val appVersion: Long,
    @Json(name = "session_id") val sessionId: Long,
    @Json(name = "event_from") val eventFrom: String,
    @Json(name = "price") val price: Float?,
    @Json(name = "currency") val currency: String?,
    @Json(name = "appsflyer_id") val appsflyerId: String?,
    @Json(name = "advertising_id") val advertisingId: String?,
    @Json(name = "application_id") val applicationId: String?,
    @Json(name = "store") val store: Store?,
    @Json(name = "data") val data: String?,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(sku)
        writeString(token)
        writeString(userId)
        writeString(deviceId)
        // Written as the constant name so that createFromParcel can restore it with
        // DeviceOs.valueOf.
        writeString(deviceOs.name)
        writeLong(appVersion)
        writeLong(sessionId)
        writeString(eventFrom)
        // A null price writes just 0, and a price of 9.99 writes 1 followed by the float.
        when {
            price == null -> writeInt(0)
            else -> {
                writeInt(1)
                writeFloat(price)
            }
        }
        writeString(currency)
        writeString(appsflyerId)
        writeString(advertisingId)
        writeString(applicationId)
        when {
            store == null -> writeInt(0)
            else -> {
                writeInt(1)
                // The store is written by its constant name, such as Google, which
                // createFromParcel passes to Store.valueOf.
                writeString(store.name)
            }
        }
        writeString(data)
    }

    companion object CREATOR : Creator<RegisterPurchaseRequest> {
        /**
         * Each !! on a required field throws when the parcel holds a null string at that position.
         */
        override fun createFromParcel(source: Parcel) = with(source) {
            RegisterPurchaseRequest(
                sku = readString()!!,
                token = readString()!!,
                userId = readString()!!,
                deviceId = readString()!!,
                deviceOs = DeviceOs.valueOf(readString()!!),
                appVersion = readLong(),
                sessionId = readLong(),
                eventFrom = readString()!!,
                price = if (readInt() == 0) null else readFloat(),
                currency = readString(),
                appsflyerId = readString(),
                advertisingId = readString(),
                applicationId = readString(),
                store = if (readInt() != 0) Store.valueOf(readString()!!) else null,
                data = readString(),
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<RegisterPurchaseRequest>(size)
    }
}
