/*
 * Document record with a number, a numeric type, a name and an optional car number, mapped to JSON
 * by Moshi and flattened into a Parcel field by field.
 */
package ru.fenromex.analytics.purchases.network.backend.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class Document (
    @Json(name = "number")
    val number: String,
    @Json(name = "type")
    val type: Long,
    @Json(name = "name")
    val name: String,

    @Json(name = "car_number")
    val carNumber: String?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(number)
        out.writeLong(type)
        out.writeString(name)
        // writeString accepts null, so the optional car number needs no presence flag and is read
        // back without a non-null assertion.
        out.writeString(carNumber)
    }

    class DocumentCreator: Parcelable.Creator<Document> {
        /**
         * Reads must follow the write order: string, long, string, string.
         */
        override fun createFromParcel(parcel: Parcel) =
            Document(
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()
            )

        override fun newArray(size: Int) = arrayOfNulls<Document>(size)
    }

    companion object {
        @JvmField
        val CREATOR = Document.DocumentCreator()
    }
}
