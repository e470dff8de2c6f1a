/*
 * Wraps a calculation response with a status code and error text, and passes them through an
 * Android Parcel; as a data class it gets equals, hashCode and copy over these three fields.
 */
package main.java.org.fenromex.utils.osago.calculation

import android.os.Parcel
import android.os.Parcelable

/**
 * данные, полученные в ответ на запрос расчета
 */
data class FastCalculationAnswer(var calculationResponse: FastCalculationResponse?, var status: Int = 0, var error: String? = "") : Parcelable {

    /**
     * Reads response, status and error in the order writeToParcel writes them; a null response in
     * the parcel comes back as null.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<FastCalculationResponse>(FastCalculationResponse::class.java.classLoader),
            source.readInt(),
            source.readString()
    )

    override fun writeToParcel(writeParcel: Parcel, flags: Int) = with(writeParcel) {
        writeParcelable(calculationResponse, flags)
        writeInt(status)
        writeString(error)
    }

    override fun describeContents() = 0

    class AnswerCreator : Parcelable.Creator<FastCalculationAnswer> {
        override fun createFromParcel(readParcel: Parcel): FastCalculationAnswer = FastCalculationAnswer(readParcel)

        override fun newArray(i: Int): Array<FastCalculationAnswer?> = arrayOfNulls(i)
    }

    companion object {

        @JvmField
        val CREATOR = AnswerCreator()
    }

}
