/*
 * Order request tying a purchase id to a user, device, store, amount and currency, mapped to JSON
 * by Moshi and parcelled as six values in declaration order.
 */
package ru.fenromex.analytics.purchases.network.backend.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class NewOrderRequest (
        /* номер покупки */
    @Json(name="purchase_id")
    val purchaseId: String,

    @Json(name="user_id")
    val userId: String,

    @Json(name="device_id")
    val deviceId: String,

        /* Магазин */
    @Json(name="store")
    val store: Store,

        /* Стоимость покупки */
    @Json(name="amount")
    val amount: Long,

        /* Валюта в которой оплачен заказ */
    @Json(name="currency")
    val currency: String
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
                out.writeString(purchaseId)
                out.writeString(userId)
                out.writeString(deviceId)
                // The store is written by enum constant name and restored with Store.valueOf, so
                // both sides must share the same constant set.
                out.writeString(store.name)
                out.writeLong(amount)
                out.writeString(currency)
            }

    class NewOrderRequestCreator: Parcelable.Creator<NewOrderRequest> {
        /**
         * Reads mirror the write order exactly: three strings, store name, long amount, currency;
         * each string read asserts non-null since every field is required.
         */
        override fun createFromParcel(parcel: Parcel) =
            NewOrderRequest(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                Store.valueOf(parcel.readString()!!),
                parcel.readLong(),
                parcel.readString()!!
            )

        override fun newArray(size: Int) = arrayOfNulls<NewOrderRequest>(size)
    }

    companion object {
        @JvmField
        val CREATOR = NewOrderRequest.NewOrderRequestCreator()
    }
}
