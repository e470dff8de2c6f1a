/*
 * Carries a result text and a ResultType, which Gson reads from JSON, and passes between Android
 * components as a Parcelable.
 */
package org.fenromex.data.profile

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ProfileResult (
    @SerializedName("text") val text: String = "",
    @SerializedName("result") val result: ResultType = ResultType.Success
): Parcelable {
    /**
     * Reads fields in the same order writeToParcel writes them: the text, then the enum name. A
     * null string or an unknown name throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        ResultType.valueOf(parcel.readString()!!)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(result.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProfileResult> {
        override fun createFromParcel(parcel: Parcel): ProfileResult {
            return ProfileResult(parcel)
        }

        override fun newArray(size: Int): Array<ProfileResult?> {
            return arrayOfNulls(size)
        }
    }
}
