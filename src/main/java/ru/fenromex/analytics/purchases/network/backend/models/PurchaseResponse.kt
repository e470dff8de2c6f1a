/*
 * Holds a purchase check result decoded from JSON and writes it to a Parcel in a fixed order:
 * first the error code as its constant name, then each list as a presence flag, a count and its
 * items. createFromParcel reads the same sequence back, so a change to one side must be matched on
 * the other.
 */
package ru.fenromex.analytics.purchases.network.backend.models

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator
import com.squareup.moshi.Json

data class PurchaseResponse(
    @Json(name = "error_code") val errorCode: PurchaseErrorCode,
    @Json(name = "subscriptions") val subscriptions: List<SubscriptionStatus>?,
    @Json(name = "inapps") val inapps: List<InAppStatus>?,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // Stores the constant name rather than the JSON value, because createFromParcel restores
        // it with valueOf, which matches names.
        writeString(errorCode.name)
        when {
            subscriptions == null -> writeInt(0)
            else -> {
                writeInt(1)
                // The count tells the reader how many item records follow; two subscriptions are
                // laid out as 1, 2, then two item records.
                writeInt(subscriptions.size)

                subscriptions.forEach { it.writeToParcel(dest, flags) }
            }
        }
        when {
            inapps == null -> writeInt(0)
            else -> {
                writeInt(1)
                writeInt(inapps.size)

                inapps.forEach { it.writeToParcel(dest, flags) }
            }
        }
    }

    companion object CREATOR : Creator<PurchaseResponse> {
        override fun createFromParcel(source: Parcel) = with(source) {
            PurchaseResponse(
                errorCode = PurchaseErrorCode.valueOf(readString()!!),
                subscriptions = when (readInt()) {
                    0 -> null
                    else -> readInt().let { size ->
                        ArrayList<SubscriptionStatus>(size).apply {
                            for (n in 0 until size) {
                                add(SubscriptionStatus.CREATOR.createFromParcel(source))
                            }
                        }
                    }
                },
                inapps = when (readInt()) {
                    0 -> null
                    else -> readInt().let { size ->
                        ArrayList<InAppStatus>(size).apply {
                            for (n in 0 until size) {
                                add(InAppStatus.CREATOR.createFromParcel(source))
                            }
                        }
                    }
                }
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<PurchaseResponse>(size)
    }
}
