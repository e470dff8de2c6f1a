/*
 * Request body holding a token and a user id, serialised by Moshi under the names token and
 * user_id and passed between Android components as a Parcelable.
 */
package ru.fenromex.analytics.purchases.network.backend.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class CancelSubscriptionRequest (
    @Json(name="token")
    val token: String,
        /* пользователь */
    @Json(name="user_id")
    val userId: String
) : Parcelable {
    override fun describeContents() = 0

    /**
     * Both strings are written in declaration order, which createFromParcel must read back in the
     * same order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
                out.writeString(token)
                out.writeString(userId)
            }

    class CancelSubscriptionRequestCreator: Parcelable.Creator<CancelSubscriptionRequest> {
        override fun createFromParcel(parcel: Parcel) =
            CancelSubscriptionRequest(
                parcel.readString()!!,
                parcel.readString()!!
            )

        override fun newArray(size: Int) = arrayOfNulls<CancelSubscriptionRequest>(size)
    }

    companion object {
        @JvmField
        val CREATOR = CancelSubscriptionRequest.CancelSubscriptionRequestCreator()
    }
}
