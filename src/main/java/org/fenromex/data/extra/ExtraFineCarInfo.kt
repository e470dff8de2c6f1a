/*
 * Car screen extra whose values live in thirteen primary properties plus driverLicenseDate. Alias
 * properties read and write the same storage under the screens' names, so no value is duplicated.
 * A secondary constructor maps car-form arguments onto the primary slots. The parcel form writes
 * the thirteen primary values in declaration order and then driverLicenseDate, and reads them back
 * the same way.
 */
package org.fenromex.data.extra

import android.os.Parcel
import android.os.Parcelable

/**
 * Extra "new_car_name" of the car's fines list.
 *
 * index: the saved car's index (-1: not saved); brand and model: the plate number and its region;
 * number: the car's name (shown as the title); vin: the STS number; isRegistered: the car was just
 * added (then Back asks for the document's name first); driverLicense: the licence number checked
 * together with the car; osagoAddDate: when the OSAGO date was entered; flagged: the OSAGO card is
 * shown; fsspCheck: the list is built without the OSAGO card; year: the index of the saved driver
 * checked together with the car (-1: none); certificate: the OSAGO end date; osagoSeries: the
 * policy's series; driverLicenseDate: the licence's date.
 *
 * The screens name some fields differently: carIndex (docIndex, selectedIndex) is index, regNumber
 * is number, sts is vin, isDriverPickable is isRegistered, osagoDate is certificate, osagoShow is
 * flagged and driverIndex is year.
 */
class ExtraFineCarInfo(
    val index: Int = -1,
    var brand: String? = null,
    var model: String? = null,
    var number: String? = null,
    val vin: String? = null,
    val isRegistered: Boolean = false,
    val driverLicense: String? = null,
    val osagoAddDate: Long = 0,
    var flagged: Boolean = false,
    val fsspCheck: Boolean = false,
    val year: Int = -1,
    var certificate: String? = null,
    val osagoSeries: String? = null      //порядок важен для конструктора из Parcel
) : Parcelable {

    /**
     * Declared outside the primary constructor, so it starts as null in every constructor. The
     * parcel constructor reads it in its body, after the thirteen primary values, because
     * writeToParcel writes it last.
     */
    var driverLicenseDate: String? = null

    /** The saved car's index and its STS number. */
    constructor(carIndex: Int, sts: String?) : this(carIndex, null, null, null, sts)

    /**
     * Maps by name into the primary values. carNumber goes to vin (read back as sts), carValid to
     * isRegistered, selectedDriverIndex to year, and driverLicenseNumber to driverLicense. number,
     * flagged, certificate and the OSAGO values keep their defaults.
     */
    constructor(
        carIndex: Int,
        carBrandId: String?,
        carModelId: String?,
        carNumber: String?,
        carValid: Boolean = false,
        selectedDriverIndex: Int = -1,
        driverLicenseNumber: String? = null
    ) : this(
        index = carIndex,
        brand = carBrandId,
        model = carModelId,
        vin = carNumber,
        isRegistered = carValid,
        driverLicense = driverLicenseNumber,
        year = selectedDriverIndex
    )

    /**
     * The positional reads follow the order of the first thirteen writes in writeToParcel; index
     * and year sent as -1 come back as -1.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    ) {
        driverLicenseDate = parcel.readString()
    }

    /**
     * carIndex, docIndex and selectedIndex are all the same read-only index.
     */
    val carIndex: Int
        get() = index

    val docIndex: Int
        get() = index

    val selectedIndex: Int
        get() = index

    /**
     * The var aliases write through to their primary property, so both names always hold one
     * value; setting regNumber changes number and what getDocNumber returns.
     */
    var regNumber: String?
        get() = number
        set(value) {
            number = value
        }

    val sts: String?
        get() = vin

    val isDriverPickable: Boolean
        get() = isRegistered

    var osagoDate: String?
        get() = certificate
        set(value) {
            certificate = value
        }

    var osagoShow: Boolean
        get() = flagged
        set(value) {
            flagged = value
        }

    val driverIndex: Int
        get() = year

    /** The document's number as the title shows it (regNumber). */
    fun getDocNumber(): String? = number

    /**
     * Any field added to the primary constructor must be written here in its declaration position,
     * before driverLicenseDate.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(index)
        parcel.writeString(brand)
        parcel.writeString(model)
        parcel.writeString(number)
        parcel.writeString(vin)
        parcel.writeByte(if (isRegistered) 1 else 0)
        parcel.writeString(driverLicense)
        parcel.writeLong(osagoAddDate)
        parcel.writeByte(if (flagged) 1 else 0)
        parcel.writeByte(if (fsspCheck) 1 else 0)
        parcel.writeInt(year)
        parcel.writeString(certificate)
        parcel.writeString(osagoSeries)
        parcel.writeString(driverLicenseDate)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ExtraFineCarInfo> {
        override fun createFromParcel(parcel: Parcel): ExtraFineCarInfo {
            return ExtraFineCarInfo(parcel)
        }

        override fun newArray(size: Int): Array<ExtraFineCarInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "ExtraFineCarInfo(index=$index, brand=$brand, model=$model, number=$number, vin=$vin, " +
                "isRegistered=$isRegistered, driverLicense=$driverLicense, osagoAddDate=$osagoAddDate, " +
                "flagged=$flagged, fsspCheck=$fsspCheck, year=$year, certificate=$certificate, " +
                "osagoSeries=$osagoSeries, driverLicenseDate=$driverLicenseDate)"
    }
}
