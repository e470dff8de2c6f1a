/*
 * Parcelable service entry with id, url, title and icon name; Gson fills the icon from the
 * "icon-android" key. Equality and hash use only id, so items with the same id but different
 * titles or urls count as equal. The Parcel constructor reads the four strings in the order
 * writeToParcel writes them.
 */
package org.fenromex.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ServiceItem(
    var id: String?,
    var url: String?,
    var title: String?,
    @SerializedName("icon-android") var icon_android: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * Only id is compared, so two items with null ids are also equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ServiceItem

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        // A null id hashes to 0, which keeps it consistent with equals treating null ids as equal.
        return id?.hashCode() ?: 0
    }


    /**
     * The write order id, url, title, icon must match the reads in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(url)
        parcel.writeString(title)
        parcel.writeString(icon_android)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion object is named CREATOR, so it is exposed as the static CREATOR field that
     * Parcelable rebuilding uses.
     */
    companion object CREATOR : Parcelable.Creator<ServiceItem> {
        override fun createFromParcel(source: Parcel): ServiceItem {
            return ServiceItem(parcel = source)
        }

        override fun newArray(size: Int): Array<ServiceItem?> {
            return arrayOfNulls(size)
        }
    }
}
