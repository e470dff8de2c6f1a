/*
 * Validation error that extends ErrorInsapp with a list of failed fields. It is parcelled as type,
 * message, then a typed list of ErrorField.
 */
package main.java.org.fenromex.utils.osago.insapp.api.data

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

/*
    Ошибка валидации полей
 */
class InsappErrorFields(
        type: String? = "",
        message: String? = "",
        //любое количество полей, которые не прошли валидацию
        var fields: ArrayList<ErrorField> = ArrayList()
) : ErrorInsapp(type, message) {
    /**
     * The primary constructor consumes type and message first. The body then replaces the default
     * empty list with the parcelled one. The !! throws if the parcel holds a null list at that
     * position.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    ) {
        fields = parcel.createTypedArrayList(ErrorField.CREATOR)!!
    }

    /**
     * Writes the parent's two strings, then the list. This must mirror the read order in the
     * parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(message)
        parcel.writeTypedList(fields)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InsappErrorFields> {
        override fun createFromParcel(parcel: Parcel): InsappErrorFields {
            return InsappErrorFields(parcel)
        }

        override fun newArray(size: Int): Array<InsappErrorFields?> {
            return arrayOfNulls(size)
        }
    }
}
