/*
 * Describes a model-list reply: status, error text and code, the OsagoModel list and a count,
 * written to and read from a Parcel. The constructor and writeToParcel must keep the same field
 * order.
 */
package main.java.org.fenromex.utils.osago.car

import android.os.Parcel
import android.os.Parcelable

class ModelResponse(
    var status: String? = "",
    var error_text: String? = "",
    var error_code: Int = -1,
    var models: ArrayList<OsagoModel>? = ArrayList(),
    var count: Int=0
) : Parcelable {
    /**
     * Models are rebuilt through OsagoModel.CREATOR.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readInt(),
        source.createTypedArrayList(OsagoModel.CREATOR),
        source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(status)
        writeString(error_text)
        writeInt(error_code)
        writeTypedList(models)
        // The count is stored apart from the models list, and nothing here keeps it equal to the
        // list's size.
        writeInt(count)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ModelResponse> = object : Parcelable.Creator<ModelResponse> {
            override fun createFromParcel(source: Parcel): ModelResponse = ModelResponse(source)
            override fun newArray(size: Int): Array<ModelResponse?> = arrayOfNulls(size)
        }
    }
}
