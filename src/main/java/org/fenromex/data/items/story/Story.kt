/*
 * Story record made Parcelable so a list of stories can travel in an Intent extra. writeToParcel
 * and the Parcel constructor must keep the same field order and types, since Parcel has no field
 * names; a change to one needs the same change in the other, or later fields are read shifted.
 */
package org.fenromex.data.items.story

import android.os.Parcel
import android.os.Parcelable
import app.core.isBlank

data class Story(
    val id: Int = 0,
    val text: String? = "",
    val text_color: String?,
    val background_image: String?,
    val background_color: String?,
    val likes: Boolean = false,
    val count_likes: Int = 0,
    val link_share: String?,
    val date_start: String?,
    val date_end: String?,
    val posts: ArrayList<Post> = ArrayList()
) : Parcelable {
    /**
     * True when link_share is not blank by isBlank.
     */
    val isMayShare: Boolean
        get() = !isBlank(link_share)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeInt(id)
            writeString(text)
            writeString(text_color)
            writeString(background_image)
            writeString(background_color)
            // The Boolean goes out as one byte, 1 or 0; the reader treats any nonzero byte as
            // true.
            writeByte(if (likes) 1 else 0)
            writeInt(count_likes)
            writeString(link_share)
            writeString(date_start)
            writeString(date_end)
            writeTypedList(posts)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; posts is always written as a
     * non-null list, so the !! holds for parcels made by writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(Post.CREATOR)!!
    ) {
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<Story> {
        override fun createFromParcel(parcel: Parcel): Story {
            return Story(parcel)
        }

        override fun newArray(size: Int): Array<Story?> {
            return arrayOfNulls(size)
        }
    }
}
