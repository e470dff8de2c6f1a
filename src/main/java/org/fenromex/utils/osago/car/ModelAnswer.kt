/*
 * Wraps an optional ModelResponse with a status code and error text so it can pass through a
 * Parcel. The nested response is written as a Parcelable and read back with ModelResponse's class
 * loader.
 */
package main.java.org.fenromex.utils.osago.car

import android.os.Parcel
import android.os.Parcelable

data class ModelAnswer(var modelResponse: ModelResponse?, var status: Int=0,var error:String?=""):Parcelable{

    /**
     * Reads the parcelable, then the int, then the string, which is the order writeToParcel writes
     * them in.
     */
    constructor(source: Parcel) : this(
        source.readParcelable<ModelResponse>(ModelResponse::class.java.classLoader),
        source.readInt(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(modelResponse, 0)
        writeInt(status)
        writeString(error)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ModelAnswer> = object : Parcelable.Creator<ModelAnswer> {
            override fun createFromParcel(source: Parcel): ModelAnswer = ModelAnswer(source)
            override fun newArray(size: Int): Array<ModelAnswer?> = arrayOfNulls(size)
        }
    }
}
