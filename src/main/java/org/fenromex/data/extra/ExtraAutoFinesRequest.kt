/*
 * Folds the callers' alternate argument names into fourteen canonical values when the object is
 * built, and parcels only those values. Boolean aliases are ORed into their value. String aliases
 * fill from in a fixed order. Int aliases replace position. The parcel constructor sends the read
 * values back through the same primary constructor with every alias left null, so those values
 * pass through unchanged.
 */
package org.fenromex.data.extra

import android.os.Parcel
import android.os.Parcelable
import org.fenromex.data.items.doc_info.DocInfoAdv

/**
 * Extra of the car form (STS, plate number and region: ActivityFinesRequestAuto).
 *
 * firstInput: the first document input; fromWelcome: opened from the start screens; driverId: a
 * licence number entered before, checked together with the car; from: where the form was opened
 * from (for the reports); changeDoc: the form changes the saved car at position; docNumber: an STS
 * number to fill in; fromFinesList: position is already the saved car's index (otherwise it is
 * the position in the documents list); fromOsago: opened from the OSAGO date card; fromLanding:
 * opened from the landing message; position: the car (-1: none); myFinesDoc: the car whose
 * insurance is being entered; focusField: the part of the form to open on (0 the car, 1 the
 * policy, 2 the extra car data); isCorporate: the car belongs to a legal entity;
 * withoutShowOsago: a request for all documents at once, without the OSAGO offer.
 *
 * The callers also name some of the arguments differently: isFirstInput is firstInput; title,
 * source, point, fragmentName and extraBaseTitle are from; keyboardEnter and isSwitch are
 * changeDoc; allowChooseCar and gai are fromFinesList; docIndex, fieldFocus and extraCar are
 * position; enableCarDataDebounce is withoutShowOsago.
 */
class ExtraAutoFinesRequest(
    firstInput: Boolean = false,
    fromWelcome: Boolean = false,
    driverId: String? = null,
    from: String? = null,
    changeDoc: Boolean = false,
    docNumber: String? = null,
    fromFinesList: Boolean = false,
    fromOsago: Boolean = false,
    fromLanding: Boolean = false,
    position: Int = -1,
    myFinesDoc: DocInfoAdv? = null,
    focusField: Int = 0,
    isCorporate: Boolean = false,
    withoutShowOsago: Boolean = false,
    isFirstInput: Boolean? = null,
    title: String? = null,
    source: String? = null,
    point: String? = null,
    fragmentName: String? = null,
    extraBaseTitle: String? = null,
    keyboardEnter: Boolean? = null,
    isSwitch: Boolean? = null,
    allowChooseCar: Boolean? = null,
    gai: Boolean? = null,
    docIndex: Int? = null,
    fieldFocus: Int? = null,
    extraCar: Int? = null,
    enableCarDataDebounce: Boolean? = null
) : Parcelable {

    /**
     * An alias counts only when it is exactly true; null or false leaves firstInput as passed.
     */
    val firstInput: Boolean = firstInput || isFirstInput == true
    val fromWelcome: Boolean = fromWelcome
    val driverId: String? = driverId
    /**
     * The first non-null value wins, in this order. For example, from=null, title=null and
     * source="push" give "push". If all six are null, from is null.
     */
    val from: String? = from ?: title ?: source ?: point ?: fragmentName ?: extraBaseTitle
    /**
     * True if changeDoc is set or either alias is exactly true.
     */
    val changeDoc: Boolean = changeDoc || keyboardEnter == true || isSwitch == true
    val docNumber: String? = docNumber
    val fromFinesList: Boolean = fromFinesList || allowChooseCar == true || gai == true
    val fromOsago: Boolean = fromOsago
    val fromLanding: Boolean = fromLanding
    /**
     * Unlike the others, the aliases win over position. position=3 with docIndex=5 gives 5, and 3
     * stays only when all three aliases are null. fieldFocus lands here, not in focusField.
     */
    val position: Int = docIndex ?: fieldFocus ?: extraCar ?: position
    val myFinesDoc: DocInfoAdv? = myFinesDoc
    val focusField: Int = focusField
    val isCorporate: Boolean = isCorporate
    /**
     * Either flag being true suppresses the OSAGO offer.
     */
    val withoutShowOsago: Boolean = withoutShowOsago || enableCarDataDebounce == true

    /**
     * DEPRECATION is suppressed for the class-loader form of readParcelable. Reads follow
     * writeToParcel exactly, so a new field must go into the same place in both.
     */
    @Suppress("DEPRECATION")
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readParcelable<DocInfoAdv>(DocInfoAdv::class.java.classLoader),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (firstInput) 1 else 0)
        parcel.writeByte(if (fromWelcome) 1 else 0)
        parcel.writeString(driverId)
        parcel.writeString(from)
        parcel.writeByte(if (changeDoc) 1 else 0)
        parcel.writeString(docNumber)
        parcel.writeByte(if (fromFinesList) 1 else 0)
        parcel.writeByte(if (fromOsago) 1 else 0)
        parcel.writeByte(if (fromLanding) 1 else 0)
        parcel.writeInt(position)
        // A null myFinesDoc is written as null and read back as null.
        parcel.writeParcelable(myFinesDoc, flags)
        parcel.writeInt(focusField)
        parcel.writeByte(if (isCorporate) 1 else 0)
        parcel.writeByte(if (withoutShowOsago) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ExtraAutoFinesRequest> {
        override fun createFromParcel(parcel: Parcel): ExtraAutoFinesRequest {
            return ExtraAutoFinesRequest(parcel)
        }

        override fun newArray(size: Int): Array<ExtraAutoFinesRequest?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Shows only the merged values; the aliases are not stored.
     */
    override fun toString(): String {
        return "ExtraAutoFinesRequest(firstInput=$firstInput, fromWelcome=$fromWelcome, driverId=$driverId, " +
                "from=$from, changeDoc=$changeDoc, docNumber=$docNumber, fromFinesList=$fromFinesList, " +
                "fromOsago=$fromOsago, fromLanding=$fromLanding, position=$position, myFinesDoc=$myFinesDoc, " +
                "focusField=$focusField, isCorporate=$isCorporate, withoutShowOsago=$withoutShowOsago)"
    }
}
