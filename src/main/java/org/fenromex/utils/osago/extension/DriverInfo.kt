/*
 * Holds a driver's fio and license strings, carries them through an Android Parcel, and compares
 * and hashes by both fields.
 */
package main.java.org.fenromex.utils.osago.extension

import android.os.Parcel
import android.os.Parcelable

class DriverInfo() : Parcelable {
    var fio: String? = ""
    var license: String? = ""

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fio)
        parcel.writeString(license)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them, fio then license. Swapping
     * either side would put each value into the other field. A null string that was written comes
     * back as null.
     */
    constructor(parcel: Parcel) : this() {
        fio = parcel.readString()
        license = parcel.readString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DriverInfo

        if (fio != other.fio) return false
        if (license != other.license) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field hashes as 0, so two instances with both fields null get equal hashes, which
        // matches equals.
        var result = fio?.hashCode() ?: 0
        result = 31 * result + (license?.hashCode() ?: 0)
        return result
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<DriverInfo> {
            override fun createFromParcel(parcel: Parcel): DriverInfo {
                return DriverInfo(parcel)
            }

            override fun newArray(size: Int): Array<DriverInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

}
