/*
 * Represents a car model entry with an id, a name, alternative names, a sort value and a list of
 * company strings, and passes it through a Parcel.
 */
package main.java.org.fenromex.utils.osago.car

import android.os.Parcel
import android.os.Parcelable

data class OsagoModel(var id:String?,var name:String?,var alt_names:List<String>?,var sort:Int,var companies:ArrayList<String>?):Parcelable {
    /**
     * Both string lists are rebuilt as ArrayLists, which also fit the List type of alt_names.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.createStringArrayList(),
        source.readInt(),
        source.createStringArrayList()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(name)
        // The order of these writes must match the reads in the constructor.
        writeStringList(alt_names)
        writeInt(sort)
        writeStringList(companies)
    }

    override fun describeContents() = 0

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<OsagoModel> = object : Parcelable.Creator<OsagoModel> {
            override fun createFromParcel(source: Parcel):OsagoModel = OsagoModel(source)
            override fun newArray(size: Int): Array<OsagoModel?> = arrayOfNulls(size)
        }
    }


}
