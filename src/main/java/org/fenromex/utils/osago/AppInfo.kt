/*
 * Holds an app name and version with fixed defaults, and passes both through an Android Parcel as
 * two strings.
 */
package main.java.org.fenromex.utils.osago

import android.os.Parcel
import android.os.Parcelable

class AppInfo(val name: String? = "android-penalty", val version: String? = "7.5.2") : Parcelable {

    /**
     * Reads name then version, matching writeToParcel; a null string read from the parcel stays
     * null instead of taking the default.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        writeString(version)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppInfo> = object : Parcelable.Creator<AppInfo> {
            override fun createFromParcel(source: Parcel): AppInfo = AppInfo(source)
            override fun newArray(size: Int): Array<AppInfo?> = arrayOfNulls(size)
        }
    }
}
