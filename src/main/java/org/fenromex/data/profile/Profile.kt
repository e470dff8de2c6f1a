/*
 * Keeps a user's mail, birthday, image and scores as read from JSON by Gson, and flattens them
 * into an Android Parcel so a Profile can pass between components.
 */
package org.fenromex.data.profile

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Основные данные по пользователю
 *
 * @property scores кол-во баллов
 */
data class Profile(
    @SerializedName("email")
    var mail: String? = "",
    @SerializedName("birth_date")
    var birthday: String? = "",
    @SerializedName("image")
    var image: String? = "",
    @SerializedName("scores")
    var scores: Int
) : Parcelable {
    /**
     * Reads the values in the order writeToParcel writes them, three strings then the int;
     * changing the order on only one side mixes up the fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mail)
        parcel.writeString(birthday)
        parcel.writeString(image)
        parcel.writeInt(scores)
    }

    /**
     * Zero means the written values hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<Profile> {
            override fun createFromParcel(parcel: Parcel): Profile {
                return Profile(parcel)
            }

            override fun newArray(size: Int): Array<Profile?> {
                return arrayOfNulls(size)
            }
        }
    }
}
