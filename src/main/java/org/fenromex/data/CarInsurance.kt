/*
 * Holds three insurance items (osago, kasko, miniKasko) and carries them across an Android Parcel
 * by writing each one as a nested Parcelable and reading them back in the same order.
 */
package org.fenromex.data

import android.os.Parcel
import android.os.Parcelable
import app.core.IntentExtrasReader

data class CarInsurance(
    var osago: InsuranceItem = InsuranceItem(),
    var kasko: InsuranceItem = InsuranceItem(),
    var miniKasko: InsuranceItem = InsuranceItem()
) : Parcelable {

    /**
     * True when at least one of the three items has progress exactly 11. The check stops at the
     * first match.
     */
    fun haveExistPolicy() = osago.progress == 11
            || kasko.progress == 11
            || miniKasko.progress == 11

    /**
     * Reads the items in the order writeToParcel wrote them. If the reader returns null, the !!
     * throws a NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        IntentExtrasReader.readParcelable(parcel, InsuranceItem::class.java)!!,
        IntentExtrasReader.readParcelable(parcel, InsuranceItem::class.java)!!,
        IntentExtrasReader.readParcelable(parcel, InsuranceItem::class.java)!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(osago, flags)
        parcel.writeParcelable(kasko, flags)
        parcel.writeParcelable(miniKasko, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarInsurance> {
        override fun createFromParcel(parcel: Parcel): CarInsurance {
            return CarInsurance(parcel)
        }

        override fun newArray(size: Int): Array<CarInsurance?> {
            return arrayOfNulls(size)
        }
    }
}
