/*
 * Carries one city candidate with a numeric score, an identifier and a display name, which can be
 * passed through an Android Parcel and sorted by score. The Parcel constructor must read the
 * fields in the same order that writeToParcel writes them: score, uuid, screenName.
 */
package main.java.org.fenromex.utils.osago.city

import android.os.Parcel
import android.os.Parcelable

class City(var score: Double = 0.toDouble(), var uuid: String? = "", var screenName: String? = "") : Parcelable, Comparable<City> {

    constructor(source: Parcel) : this(
        source.readDouble(),
        source.readString(),
        source.readString()
    )

    /**
     * Returns false when uuid or screenName is null, empty or only whitespace.
     */
    fun isValid(): Boolean {
        if (uuid.isNullOrBlank()) return false
        if (screenName.isNullOrBlank()) return false

        return true
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(score)
        dest.writeString(uuid)
        dest.writeString(screenName)
    }

    override fun describeContents() = 0

    /**
     * Orders by score ascending; equal scores give 0.
     */
    override fun compareTo(other: City): Int {
        return score.compareTo(other.score)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<City> = object : Parcelable.Creator<City> {
            override fun createFromParcel(source: Parcel): City = City(source)
            override fun newArray(size: Int): Array<City?> = arrayOfNulls(size)
        }
    }
}
