/*
 * Holds the data of one story page and moves it between components as a Parcelable. The Parcel
 * constructor and writeToParcel must keep the same field order: id first, then the seven strings
 * in declaration order, then isQuiz as one byte. A field added to the class has to be written and
 * read at the same place in both.
 */
package org.fenromex.data.items.story

import android.os.Parcel
import android.os.Parcelable

/**
 * One page of a story: a picture or colour background with a title, a text and an optional
 * button that opens button_link. isQuiz marks a page with a question, for the analytics.
 */
data class Post(
    val id: Int = 0,
    val title: String? = "",
    val text: String? = "",
    val text_color: String? = "",
    val background_image: String? = "",
    val background_color: String? = "",
    val button_text: String? = "",
    val button_link: String? = "",
    val isQuiz: Boolean = false
) : Parcelable {

    /**
     * Each string may come back null, since readString returns what writeString was given; any
     * byte other than 0 reads as isQuiz true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte()
    )

    /** Same order as the Parcel constructor reads. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(title)
        dest.writeString(text)
        dest.writeString(text_color)
        dest.writeString(background_image)
        dest.writeString(background_color)
        dest.writeString(button_text)
        dest.writeString(button_link)
        // isQuiz goes out as 1 or 0, the byte the Parcel constructor compares with 0.
        dest.writeByte(if (isQuiz) 1 else 0)
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Post> {
            override fun createFromParcel(parcel: Parcel): Post = Post(parcel)

            // Returns an empty array of the requested size, every slot null.
            override fun newArray(size: Int): Array<Post?> = arrayOfNulls(size)
        }
    }
}
