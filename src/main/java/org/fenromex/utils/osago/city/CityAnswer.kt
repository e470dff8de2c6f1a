/*
 * Wraps a CityResponse with an integer status and an error message so the three can cross an
 * Android Parcel together; the nested response is written and read through its own CREATOR.
 */
package main.java.org.fenromex.utils.osago.city

import android.os.Parcel
import android.os.Parcelable

data class CityAnswer(var cityResponse: CityResponse?, var status: Int = 0, var error: String? = "") : Parcelable {
    constructor(source: Parcel) : this(
        source.readParcelable(CityResponse::class.java.classLoader),
        source.readInt(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(cityResponse, 0)
        dest.writeInt(status)
        dest.writeString(error)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CityAnswer> = object : Parcelable.Creator<CityAnswer> {
            override fun createFromParcel(source: Parcel): CityAnswer = CityAnswer(source)
            override fun newArray(size: Int): Array<CityAnswer?> = arrayOfNulls(size)
        }
    }
}
