/*
 * Request body carrying only the user id, serialised by Moshi as user_id and parcelled as a single
 * string.
 */
package ru.fenromex.analytics.purchases.network.backend.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class GetPurchasesRequest (
        /* Пользователь */
    @Json(name="user_id")
    val userId: String
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
                out.writeString(userId)
            }

    class GetPurchasesRequestCreator: Parcelable.Creator<GetPurchasesRequest> {
        /**
         * The non-null assertion throws if the parcel holds null where the id was expected, which
         * keeps userId non-null.
         */
        override fun createFromParcel(parcel: Parcel) =
            GetPurchasesRequest(
                parcel.readString()!!
            )

        override fun newArray(size: Int) = arrayOfNulls<GetPurchasesRequest>(size)
    }

    companion object {
        @JvmField
        val CREATOR = GetPurchasesRequest.GetPurchasesRequestCreator()
    }
}
