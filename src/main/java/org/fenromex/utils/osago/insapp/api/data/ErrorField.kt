/*
 * Parcelable holder for one rejected field: its name and the reason text. writeToParcel and the
 * parcel constructor handle the two strings in the same order, and CREATOR rebuilds instances when
 * Android unpacks them.
 */
package main.java.org.fenromex.utils.osago.insapp.api.data

import android.os.Parcel
import android.os.Parcelable

/*
Поле, которое не прошло валидацию
 */
class ErrorField(
    //имя поля
    var name: String? = "",
    //описание причины отклонения
    var message: String? = "") : Parcelable {
    /**
     * Reads name, then message, the same order writeToParcel writes them. Swapping either side
     * would exchange the two values. A null read lands in the nullable property.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(message)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because Android looks up that static field; newArray returns an array of nulls
     * to be filled.
     */
    companion object CREATOR : Parcelable.Creator<ErrorField> {
        override fun createFromParcel(parcel: Parcel): ErrorField {
            return ErrorField(parcel)
        }

        override fun newArray(size: Int): Array<ErrorField?> {
            return arrayOfNulls(size)
        }
    }
}
