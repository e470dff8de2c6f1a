/*
 * Holds a city search result: status, error text and code, a list of City entries and a separate
 * count, all parcelable so they can be passed between Android components. The fields are written
 * and read in one fixed order, so adding a field means changing the Parcel constructor and
 * writeToParcel together.
 */
package main.java.org.fenromex.utils.osago.city

import android.os.Parcel
import android.os.Parcelable

class CityResponse(
    var status: String? = "",
    var error_text: String? = "",
    var error_code: Int = -1,
    val cities: ArrayList<City>? = arrayListOf(),
    var count: Int = 0
) : Parcelable {
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readInt(),
        source.createTypedArrayList(City.CREATOR),
        source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(status)
        dest.writeString(error_text)
        dest.writeInt(error_code)
        dest.writeTypedList(cities)
        dest.writeInt(count)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CityResponse> = object : Parcelable.Creator<CityResponse> {
            override fun createFromParcel(source: Parcel): CityResponse = CityResponse(source)
            override fun newArray(size: Int): Array<CityResponse?> = arrayOfNulls(size)
        }
    }
}
