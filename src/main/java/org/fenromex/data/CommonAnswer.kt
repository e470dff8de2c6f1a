/*
 * Carries a status string, an error code and an error text that Gson maps from the JSON keys
 * status, error_code and error_text. The object can be written to a Parcel and rebuilt from one,
 * in that field order.
 */
package org.fenromex.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName as ej4

open class CommonAnswer(
    @ej4("status") val status: String? = "",
    @ej4("error_code") val errorCode: Int? = 0,
    @ej4("error_text") val errorText: String? = ""
) : Parcelable {

    /**
     * The literal is on the left, so a null status gives false instead of throwing. Any value
     * other than exactly "ok" counts as failure.
     */
    fun isSuccess() = "ok" == status

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        // writeValue stores a type tag with the Int, so a null errorCode survives the round trip
        // and readValue returns null.
        parcel.writeValue(errorCode)
        parcel.writeString(errorText)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CommonAnswer> {
        override fun createFromParcel(parcel: Parcel): CommonAnswer {
            return CommonAnswer(parcel)
        }

        override fun newArray(size: Int): Array<CommonAnswer?> {
            return arrayOfNulls(size)
        }
    }
}
