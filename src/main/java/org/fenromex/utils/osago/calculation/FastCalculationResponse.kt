/*
 * Carries a quick calculation result (a status, an error text and code, and a min and max amount)
 * through a Parcel. The Parcel constructor must read the fields in the same order that
 * writeToParcel writes them.
 */
package main.java.org.fenromex.utils.osago.calculation

import android.os.Parcel
import android.os.Parcelable

class FastCalculationResponse( var status: String? = "",
                               var error_text: String? = "",
                               var error_code: Int = -1,
                               var min: Double = 0.0,
                               var max: Double = 0.0) : Parcelable {
    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * when it rebuilds this object from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<FastCalculationResponse> {
        override fun createFromParcel(parcel: Parcel): FastCalculationResponse = FastCalculationResponse(parcel)
        override fun newArray(size: Int): Array<FastCalculationResponse?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        this.writeString(status)
        this.writeString(error_text)
        this.writeInt(error_code)
        this.writeDouble(min)
        this.writeDouble(max)
    }

    /**
     * Reads string, string, int, double, double, which mirrors writeToParcel step by step.
     */
    constructor(parcel: Parcel) : this(parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readDouble(),
            parcel.readDouble())
}
