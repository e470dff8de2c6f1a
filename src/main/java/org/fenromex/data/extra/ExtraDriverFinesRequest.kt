/*
 * Works like the car form's extra, on a smaller set of values. Alternate argument names are merged
 * at construction, and only the seven canonical values are parcelled. @JvmOverloads gives Java
 * callers overloads that fill the leading arguments in order. The parcel constructor sends the
 * read values back through the primary constructor with the aliases left null.
 */
package org.fenromex.data.extra

import android.os.Parcel
import android.os.Parcelable
import org.fenromex.data.items.doc_info.DocInfoAdv

/**
 * Extra of the driver's licence form (ActivityFinesRequestDriver).
 *
 * firstInput: the first document input (then the form can be skipped); fromWelcome: opened from
 * the start screens; myFinesDoc: the car entered just before in the first input, checked together
 * with the licence; from: where the form was opened from (for the reports); changeDoc: the form
 * changes a saved licence, the one at position; fromFinesList: position is already the saved
 * driver's index (otherwise it is the position in the documents list).
 *
 * The callers also name some of the arguments differently: title, source, point and fragmentName
 * are from; keyboardEnter and isSwitchGPS are changeDoc; allowChooseDriver and fromSupport are
 * fromFinesList; docIndex is position.
 */
class ExtraDriverFinesRequest @JvmOverloads constructor(
    firstInput: Boolean = false,
    fromWelcome: Boolean = false,
    myFinesDoc: DocInfoAdv? = null,
    from: String? = null,
    changeDoc: Boolean = false,
    position: Int = -1,
    fromFinesList: Boolean = false,
    title: String? = null,
    source: String? = null,
    point: String? = null,
    fragmentName: String? = null,
    keyboardEnter: Boolean? = null,
    isSwitchGPS: Boolean? = null,
    allowChooseDriver: Boolean? = null,
    fromSupport: Boolean? = null,
    docIndex: Int? = null
) : Parcelable {

    val firstInput: Boolean = firstInput
    val fromWelcome: Boolean = fromWelcome
    val myFinesDoc: DocInfoAdv? = myFinesDoc
    /**
     * The first non-null of from, title, source, point and fragmentName is used; there is no
     * extraBaseTitle alias here.
     */
    val from: String? = from ?: title ?: source ?: point ?: fragmentName
    /**
     * An alias counts only when it is exactly true.
     */
    val changeDoc: Boolean = changeDoc || keyboardEnter == true || isSwitchGPS == true
    /**
     * docIndex replaces position when given. position=2 with docIndex=0 gives 0, and -1 stays only
     * when both are absent.
     */
    val position: Int = docIndex ?: position
    val fromFinesList: Boolean = fromFinesList || allowChooseDriver == true || fromSupport == true

    /**
     * myFinesDoc is read third, right after the two flags, to match writeToParcel; this order is
     * not the one the car extra uses.
     */
    @Suppress("DEPRECATION")
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readParcelable<DocInfoAdv>(DocInfoAdv::class.java.classLoader),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (firstInput) 1 else 0)
        parcel.writeByte(if (fromWelcome) 1 else 0)
        parcel.writeParcelable(myFinesDoc, flags)
        parcel.writeString(from)
        parcel.writeByte(if (changeDoc) 1 else 0)
        parcel.writeInt(position)
        parcel.writeByte(if (fromFinesList) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ExtraDriverFinesRequest> {
        override fun createFromParcel(parcel: Parcel): ExtraDriverFinesRequest {
            return ExtraDriverFinesRequest(parcel)
        }

        override fun newArray(size: Int): Array<ExtraDriverFinesRequest?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "ExtraDriverFinesRequest(firstInput=$firstInput, fromWelcome=$fromWelcome, myFinesDoc=$myFinesDoc, " +
                "from=$from, changeDoc=$changeDoc, position=$position, fromFinesList=$fromFinesList)"
    }
}
