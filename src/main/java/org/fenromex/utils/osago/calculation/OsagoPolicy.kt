/*
 * Holds a policy number and start date as strings and makes them parcelable: writeToParcel writes
 * number and then startDate, and the Parcel constructor reads them back in that same order.
 */
package main.java.org.fenromex.utils.osago.calculation

import android.os.Parcel
import android.os.Parcelable

data class OsagoPolicy(var number: String?, var startDate: String?) : Parcelable {
    companion object CREATOR : Parcelable.Creator<OsagoPolicy> {
        override fun createFromParcel(parcel: Parcel): OsagoPolicy = OsagoPolicy(parcel)
        override fun newArray(size: Int): Array<OsagoPolicy?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        this.writeString(number)
        this.writeString(startDate)
    }

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()
    )
}
