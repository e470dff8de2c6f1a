package ru.fenromex.analytics.purchases.network.backend.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * Request for transferring a purchase to a user id
 *
 * @property sku Sku name
 * @property token Purchase token
 * @property userId User id to transfer the purchase to
 */
data class TransferPurchaseRequest(
    @Json(name = "sku")
    val sku: String,
    @Json(name = "token")
    val token: String,
    @Json(name = "user_id")
    val userId: String
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Write order must match createFromParcel: sku, token, then userId.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(sku)
        out.writeString(token)
        out.writeString(userId)
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<TransferPurchaseRequest> = TransferPurchaseRequestCreator()
    }

    /**
     * Creator for parcelable
     */
    class TransferPurchaseRequestCreator : Parcelable.Creator<TransferPurchaseRequest> {
        /**
         * Each readString()!! throws if that position holds a null string; writeToParcel only
         * writes the three non-null properties.
         */
        override fun createFromParcel(parcel: Parcel): TransferPurchaseRequest =
            TransferPurchaseRequest(
                sku = parcel.readString()!!,
                token = parcel.readString()!!,
                userId = parcel.readString()!!
            )

        override fun newArray(size: Int): Array<TransferPurchaseRequest?> = arrayOfNulls(size)
    }
}
