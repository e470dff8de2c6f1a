/*
 * Status of one in-app purchase with its sku, token, entitlement flag, price, currency, purchase
 * type and optional store, mapped to JSON by Moshi and parcelled in declaration order.
 */
package ru.fenromex.analytics.purchases.network.backend.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class InAppStatus (
    @Json(name = "sku")
    val sku: String,
    @Json(name = "purchase_token")
    val purchaseToken: String,

    /* есть ли доступ по покупке */
    @Json(name = "is_entitlement_active")
    val isEntitlementActive: Boolean,

    @Json(name = "price")
    val price: Long,

    /* валюта */
    @Json(name = "currency")
    val currency: String,

    @Json(name = "purchase_type")
    val purchaseType: Purchase,

    @Json(name = "store")
    val store: Store?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(sku)
        out.writeString(purchaseToken)
        // The flag travels as an int, 1 for true and 0 for false, and the reader treats any
        // non-zero value as true.
        out.writeInt(if (isEntitlementActive) 1 else 0)
        out.writeLong(price)
        out.writeString(currency)
        // Enums go by constant name and are restored with valueOf, which throws for an unknown
        // name.
        out.writeString(purchaseType.name)
        // A leading 0 or 1 marks whether a store name follows; for a null store only 0 is written,
        // so the reader stops there and yields null.
        if (store == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(store.name)
        }
    }

    class InAppStatusCreator: Parcelable.Creator<InAppStatus> {
        override fun createFromParcel(parcel: Parcel) =
            InAppStatus(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readLong(),
                parcel.readString()!!,
                Purchase.valueOf(parcel.readString()!!),
                if (parcel.readInt() == 0) null else Store.valueOf(parcel.readString()!!)
            )

        override fun newArray(size: Int) = arrayOfNulls<InAppStatus>(size)
    }

    companion object {
        @JvmField
        val CREATOR = InAppStatus.InAppStatusCreator()
    }
}
