/*
 * Driver screen extra holding four mutable values that start as the constructor's arguments. Alias
 * properties read and write the same four fields, so a change under one name shows under all the
 * others. The parcel form writes name, license, index and the flag in that order and reads them
 * back the same way.
 */
package org.fenromex.data.extra

import android.os.Parcel
import android.os.Parcelable

/**
 * Extra "driver_info" of the driver's fines list: the driver's name, the licence number, the saved
 * driver's index (-1: not saved) and whether the driver was just added (then Back asks for the
 * document's name first).
 *
 * The screens name the fields differently: name/code, license/driverLicense, index/rank
 * (docIndex, selectedIndex) and isRequiresCheck/isActive are the same values.
 */
class ExtraFineDriverInfo(
    driverInfo: String? = null,
    driverLicenseNumber: String? = null,
    driverIndex: Int = -1,
    driverValid: Boolean = false
) : Parcelable {

    /**
     * Arguments are copied into var properties, so screens can change them after construction and
     * before the extra is parcelled.
     */
    var name: String? = driverInfo
    var license: String? = driverLicenseNumber
    var index: Int = driverIndex
    var isRequiresCheck: Boolean = driverValid

    /** name, licence code and saved index of the driver. */
    constructor(name: String?, code: String?, rank: Int) : this(name, code, rank, false)

    /**
     * Reads in the order writeToParcel writes; any non-zero byte reads as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte()
    )

    /**
     * Each var alias writes through, so code and name never differ; the same holds for
     * driverLicense, rank and isActive.
     */
    var code: String?
        get() = name
        set(value) {
            name = value
        }

    var driverLicense: String?
        get() = license
        set(value) {
            license = value
        }

    var rank: Int
        get() = index
        set(value) {
            index = value
        }

    val docIndex: Int
        get() = index

    val selectedIndex: Int
        get() = index

    var isActive: Boolean
        get() = isRequiresCheck
        set(value) {
            isRequiresCheck = value
        }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(license)
        parcel.writeInt(index)
        parcel.writeByte(if (isRequiresCheck) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ExtraFineDriverInfo> {
        override fun createFromParcel(parcel: Parcel): ExtraFineDriverInfo {
            return ExtraFineDriverInfo(parcel)
        }

        override fun newArray(size: Int): Array<ExtraFineDriverInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "ExtraFineDriverInfo(name=$name, license=$license, index=$index, isRequiresCheck=$isRequiresCheck)"
    }
}
