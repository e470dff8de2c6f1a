/*
 * Holds the state of a purpose-list load (the server response, an integer status and an error
 * string) so it can be passed between Android components through a Parcel. PurposeAnswer writes
 * its nested PurposeResponse as a parcelable and then the status and error. Each Parcel
 * constructor reads the fields back in exactly the order its writeToParcel wrote them, so a new
 * field must go at the same position in both.
 */
package main.java.org.fenromex.utils.osago.calculation

import android.os.Parcel
import android.os.Parcelable

data class PurposeAnswer(var purposeResponse: PurposeResponse?, //null - значит не начинали загрузку
                         var status: Int = 0, var error: String? = "") : Parcelable {
    /**
     * The PurposeResponse class loader is passed so that the nested parcelable can be instantiated
     * when it is read back.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<PurposeResponse>(PurposeResponse::class.java.classLoader),
            source.readInt(),
            source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null response is written as a null marker and read back as null, so the null state
        // survives the round trip.
        dest.writeParcelable(purposeResponse, 0)
        dest.writeInt(status)
        dest.writeString(error)
    }

    override fun describeContents() = 0

    data class PurposeResponse(val status: String? = "",
                               val error_code: Int = -1,
                               val error_text: String? = "",
                               val count: Int = 0,
                               val purposes: ArrayList<Purpose>? = ArrayList()
    ) : Parcelable {
        /**
         * Purpose.CREATOR rebuilds each list element, so Purpose must expose that creator for this
         * to work.
         */
        constructor(source: Parcel) : this(
                source.readString(),
                source.readInt(),
                source.readString(),
                source.readInt(),
                source.createTypedArrayList(Purpose.CREATOR)
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(status)
            writeInt(error_code)
            writeString(error_text)
            writeInt(count)
            // writeTypedList writes a null list as length -1, which createTypedArrayList turns
            // back into null rather than an empty list.
            writeTypedList(purposes)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PurposeResponse> = object : Parcelable.Creator<PurposeResponse> {
                override fun createFromParcel(source: Parcel): PurposeResponse = PurposeResponse(source)
                override fun newArray(size: Int): Array<PurposeResponse?> = arrayOfNulls(size)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PurposeAnswer> = object : Parcelable.Creator<PurposeAnswer> {
            override fun createFromParcel(source: Parcel): PurposeAnswer = PurposeAnswer(source)
            override fun newArray(size: Int): Array<PurposeAnswer?> = arrayOfNulls(size)
        }
    }
}
