package ru.fenromex.analytics.purchases.network.backend.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * Subscription status
 *
 * @property sku product SKU
 * @property purchaseToken purchase token
 * @property isEntitlementActive if entitlement is currently active
 * @property willRenew if the subscription will renew
 * @property activeUntilMillisec timestamp until which the subscription is active
 * @property isFreeTrial is it a free trial purchase
 * @property isGracePeriod is it a grace period
 * @property isAccountHold is it an account hold
 * @property isPaused is it paused
 * @property autoResumeTimeMillis auto resume timestamp
 * @property price price of subscription
 * @property currency currency code for the price
 * @property purchaseType type of purchase
 * @property store purchase store
 */
data class SubscriptionStatus(
    @Json(name = "sku")
    val sku: String,
    @Json(name = "purchase_token")
    val purchaseToken: String,
    @Json(name = "is_entitlement_active")
    val isEntitlementActive: Boolean,
    @Json(name = "will_renew")
    val willRenew: Boolean,
    @Json(name = "active_until_millisec")
    val activeUntilMillisec: Long,
    @Json(name = "is_free_trial")
    val isFreeTrial: Boolean,
    @Json(name = "is_grace_period")
    val isGracePeriod: Boolean,
    @Json(name = "is_account_hold")
    val isAccountHold: Boolean,
    @Json(name = "is_paused")
    val isPaused: Boolean,
    @Json(name = "auto_resume_time_millis")
    val autoResumeTimeMillis: Long,
    @Json(name = "price")
    val price: Long,
    @Json(name = "currency")
    val currency: String,
    @Json(name = "purchase_type")
    val purchaseType: Purchase,
    @Json(name = "store")
    val store: Store?
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Fields are written in a fixed order that createFromParcel reads back one for one, so adding,
     * removing or reordering a field needs the same change there.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(sku)
        out.writeString(purchaseToken)
        // Booleans travel as ints, 1 for true and 0 for false, and the reader treats any non-zero
        // value as true.
        out.writeInt(if (isEntitlementActive) 1 else 0)
        out.writeInt(if (willRenew) 1 else 0)
        out.writeLong(activeUntilMillisec)
        out.writeInt(if (isFreeTrial) 1 else 0)
        out.writeInt(if (isGracePeriod) 1 else 0)
        out.writeInt(if (isAccountHold) 1 else 0)
        out.writeInt(if (isPaused) 1 else 0)
        out.writeLong(autoResumeTimeMillis)
        out.writeLong(price)
        out.writeString(currency)
        // Enums are stored by constant name, so renaming a Purchase or Store constant makes
        // valueOf throw on a parcel written with the old name.
        out.writeString(purchaseType.name)
        // A 0/1 presence flag comes before the store name, so a null store is written as the flag
        // alone and read back as null.
        if (store == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(store.name)
        }
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<SubscriptionStatus> = SubscriptionStatusCreator()
    }

    /**
     * Creator for parcelable
     */
    class SubscriptionStatusCreator : Parcelable.Creator<SubscriptionStatus> {
        override fun createFromParcel(parcel: Parcel): SubscriptionStatus = SubscriptionStatus(
            sku = parcel.readString()!!,
            purchaseToken = parcel.readString()!!,
            isEntitlementActive = parcel.readInt() != 0,
            willRenew = parcel.readInt() != 0,
            activeUntilMillisec = parcel.readLong(),
            isFreeTrial = parcel.readInt() != 0,
            isGracePeriod = parcel.readInt() != 0,
            isAccountHold = parcel.readInt() != 0,
            isPaused = parcel.readInt() != 0,
            autoResumeTimeMillis = parcel.readLong(),
            price = parcel.readLong(),
            currency = parcel.readString()!!,
            purchaseType = Purchase.valueOf(parcel.readString()!!),
            store = if (parcel.readInt() != 0) Store.valueOf(parcel.readString()!!) else null
        )

        override fun newArray(size: Int): Array<SubscriptionStatus?> = arrayOfNulls(size)
    }
}
