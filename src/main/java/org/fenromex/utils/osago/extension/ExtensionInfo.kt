/*
 * Gathers the data of one extension request and moves it through a Parcel: owner and insurer as
 * OwnerInfo, a VehicleInfo, a list of DriverInfo, contact strings and three flags. writeToParcel
 * and the Parcel constructor must use the same field order, because the Parcel stores no field
 * names. equals and hashCode cover every field and compare nested objects through their own
 * equals.
 */
package main.java.org.fenromex.utils.osago.extension

import android.os.Parcel
import android.os.Parcelable

class ExtensionInfo() : Parcelable {
    var date: String? = ""
    var owner = OwnerInfo()
    var insurer = OwnerInfo()
    var vehicle = VehicleInfo()
    var drivers = ArrayList<DriverInfo>()
    var email: String? = ""
    var phone: String? = ""
    /**
     * Only the value 1 makes isInsurerIsOwner true, so 0, 2 and null all read as false.
     */
    var insurerIsOwner: Int? = 0
    val isInsurerIsOwner get() = insurerIsOwner == 1
    var existNumber = false
    var existPassportOwnerDate = false
    var existPassportInsurerDate = false

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        parcel.writeParcelable(owner, flags)
        parcel.writeParcelable(insurer, flags)
        parcel.writeParcelable(vehicle, flags)
        parcel.writeList(drivers)
        parcel.writeString(email)
        parcel.writeString(phone)
        // writeValue tags the value with its type, so a null written here is read back as null.
        parcel.writeValue(insurerIsOwner)
        // Each flag is written as one byte, 1 or 0, and the constructor reads any nonzero byte
        // back as true.
        parcel.writeByte(if (existNumber) 1 else 0)
        parcel.writeByte(if (existPassportOwnerDate) 1 else 0)
        parcel.writeByte(if (existPassportInsurerDate) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        date = parcel.readString()
        // The !! throws if the parcel holds null at this position. writeToParcel writes non-null
        // objects here because the properties are non-null.
        owner = parcel.readParcelable(OwnerInfo::class.java.classLoader)!!
        insurer = parcel.readParcelable(OwnerInfo::class.java.classLoader)!!
        vehicle = parcel.readParcelable(VehicleInfo::class.java.classLoader)!!
        // readList appends to the list already in drivers. This works because this() has just
        // created that list empty.
        parcel.readList(drivers, DriverInfo::class.java.classLoader)
        email = parcel.readString()
        phone = parcel.readString()
        // as? Int gives null instead of throwing when the value read is null.
        insurerIsOwner = parcel.readValue(Int::class.java.classLoader) as? Int
        existNumber = parcel.readByte() != 0.toByte()
        existPassportOwnerDate = parcel.readByte() != 0.toByte()
        existPassportInsurerDate = parcel.readByte() != 0.toByte()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ExtensionInfo

        if (date != other.date) return false
        if (owner != other.owner) return false
        if (insurer != other.insurer) return false
        if (vehicle != other.vehicle) return false
        if (drivers != other.drivers) return false
        if (email != other.email) return false
        if (phone != other.phone) return false
        if (insurerIsOwner != other.insurerIsOwner) return false
        if (existNumber != other.existNumber) return false
        if (existPassportOwnerDate != other.existPassportOwnerDate) return false
        if (existPassportInsurerDate != other.existPassportInsurerDate) return false

        return true
    }

    override fun hashCode(): Int {
        var result = date?.hashCode() ?: 0
        result = 31 * result + owner.hashCode()
        result = 31 * result + insurer.hashCode()
        result = 31 * result + vehicle.hashCode()
        result = 31 * result + drivers.hashCode()
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (phone?.hashCode() ?: 0)
        // The Int value itself is used as its hash, and null counts as 0, the same as a flag value
        // of 0.
        result = 31 * result + (insurerIsOwner ?: 0)
        result = 31 * result + existNumber.hashCode()
        result = 31 * result + existPassportOwnerDate.hashCode()
        result = 31 * result + existPassportInsurerDate.hashCode()
        return result
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ExtensionInfo> {
            override fun createFromParcel(parcel: Parcel): ExtensionInfo {
                return ExtensionInfo(parcel)
            }

            override fun newArray(size: Int): Array<ExtensionInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
