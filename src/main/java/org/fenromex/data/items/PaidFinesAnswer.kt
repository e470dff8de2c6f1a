/*
 * Carries a paid-fines result (a nullable list of MyFineInfo, an integer status and an error
 * string) and implements Parcelable, so the object can be written to a Parcel and rebuilt from one
 * through CREATOR.
 */
package main.java.org.fenromex.data.items

import android.os.Parcel
import android.os.Parcelable

data class PaidFinesAnswer(
    var paidFinesList: ArrayList<MyFineInfo>?, var status: Int = 0, var error: String? = ""
) :
    Parcelable {
    /**
     * Reads the fields in the same order that writeToParcel writes them: list, then int, then
     * string. Changing the order on only one side shifts every later read onto the wrong data.
     */
    constructor(source: Parcel) : this(
        source.createTypedArrayList<MyFineInfo>(
            MyFineInfo.CREATOR
        ),
        source.readInt(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(paidFinesList)
        dest.writeInt(status)
        dest.writeString(error)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaidFinesAnswer> = object : Parcelable.Creator<PaidFinesAnswer> {
            override fun createFromParcel(source: Parcel): PaidFinesAnswer {
                return PaidFinesAnswer(source)
            }

            override fun newArray(size: Int): Array<PaidFinesAnswer?> {
                return arrayOfNulls(size)
            }
        }

    }

}
