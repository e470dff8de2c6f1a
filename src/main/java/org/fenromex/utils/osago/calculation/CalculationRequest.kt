/*
 * Collects the inputs of an OSAGO calculation (vehicle, drivers, owner, insurer, purpose, contacts
 * and flags) in mutable fields, and moves them between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor visit the fields in one fixed order, and CREATOR
 * connects that constructor to the Android Parcel machinery. equals and hashCode check the same
 * fields as each other. Adding a field means updating equals, hashCode, writeToParcel and the
 * Parcel constructor together.
 */
package main.java.org.fenromex.utils.osago.calculation

import android.os.Parcel
import android.os.Parcelable

import main.java.org.fenromex.utils.osago.AppInfo

/**
 * Класс для формирования расчёта ОСАГО
 */
class CalculationRequest() : Parcelable {

    var isNewCar = true
    var vehicle = Vehicle()
    var drivers: ArrayList<Driver> = ArrayList()
    var owner = Owner()
    /**
     * A separate Owner instance from owner, so editing one does not change the other.
     */
    var insurer = Owner()
    var date: String? = ""
    private var key: String? = ""
    private var r: String? = ""
    /**
     * Never written to the parcel, so a request rebuilt from a parcel gets a fresh default
     * AppInfo.
     */
    private val app = AppInfo()
    var isOwnerInsure = true
    var isUseTrailer = false
    var isViolations = false
    var email: String? = ""
    var phone: String? = ""
    var purpose: Purpose? = Purpose()
    var requestStep: RequestStep? = RequestStep.Auto
    var lastPolicyNumber: String? = ""
    var prolongationInsurerBirthday: String? = ""
    var osagoPolicy = OsagoPolicy("", "")

    /**
     * Stored as Int flags; only the value 1 counts as true in isExact and isMultidrive, so 2 or -1
     * read as false.
     */
    var exact = 0
    var multidrive = 0

    /**
     * Returns the first driver in list order whose status matches, or null when none matches or
     * the list is empty; for enum constants, === behaves the same as ==.
     */
    fun getFirstDriverType(driverStatus: Driver.DriverStatus): Driver? {
        for (driver in drivers) {
            if (driver.driverStatus === driverStatus)
                return driver
        }
        return null
    }

    fun containsDriverType(driverStatus: Driver.DriverStatus): Boolean {
        for (driver in drivers) {
            if (driver.driverStatus === driverStatus) {
                return true
            }
        }
        return false
    }

    val isExact: Boolean
        get() = exact == 1

    val isMultidrive: Boolean
        get() = multidrive == 1

    val purposeCode: String
        get() = purpose?.code ?: ""

    val purposeName: String
        get() = purpose?.name ?: ""

    /**
     * Parcelled by constant name; renaming a constant makes valueOf throw IllegalArgumentException
     * for a parcel written with the old name.
     */
    enum class RequestStep {
        Auto, Owner, Driver, Final
    }

    /**
     * Compares field by field and returns false at the first mismatch; because it compares
     * javaClass, a subclass instance never equals a plain CalculationRequest.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CalculationRequest

        if (isNewCar != other.isNewCar) return false
        if (exact != other.exact) return false
        if (vehicle != other.vehicle) return false
        if (multidrive != other.multidrive) return false
        if (drivers != other.drivers) return false
        if (owner != other.owner) return false
        if (insurer != other.insurer) return false
        if (date != other.date) return false
        if (key != other.key) return false
        if (r != other.r) return false
        if (app != other.app) return false
        if (isOwnerInsure != other.isOwnerInsure) return false
		if (isUseTrailer != other.isUseTrailer) return false
        if (isViolations != other.isViolations) return false
        if (email != other.email) return false
        if (phone != other.phone) return false
        if (purpose != other.purpose) return false
        if (requestStep != other.requestStep) return false
        if (lastPolicyNumber != other.lastPolicyNumber) return false
        if (prolongationInsurerBirthday != other.prolongationInsurerBirthday) return false
		if (osagoPolicy != other.osagoPolicy) return false

        return true
    }

    /**
     * Combines the same fields as equals using the usual 31-multiplier scheme, with 0 for each
     * null nullable field.
     */
    override fun hashCode(): Int {
		var result = isNewCar.hashCode()
        result = 31 * result + exact
        result = 31 * result + vehicle.hashCode()
        result = 31 * result + multidrive
        result = 31 * result + drivers.hashCode()
        result = 31 * result + owner.hashCode()
        result = 31 * result + insurer.hashCode()
        result = 31 * result + (date?.hashCode() ?: 0)
        result = 31 * result + (key?.hashCode() ?: 0)
        result = 31 * result + (r?.hashCode() ?: 0)
        result = 31 * result + app.hashCode()
        result = 31 * result + isOwnerInsure.hashCode()
		result = 31 * result + isUseTrailer.hashCode()
        result = 31 * result + isViolations.hashCode()
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (phone?.hashCode() ?: 0)
        result = 31 * result + (purpose?.hashCode() ?: 0)
        result = 31 * result + (requestStep?.hashCode() ?: 0)
        result = 31 * result + (lastPolicyNumber?.hashCode() ?: 0)
        result = 31 * result + (prolongationInsurerBirthday?.hashCode() ?: 0)
        result = 31 * result + osagoPolicy.hashCode()
		return result
    }

    override fun describeContents() = 0

    /**
     * The field order here is the wire format: the Parcel constructor must read in exactly this
     * order, because a Parcel carries no field names.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Booleans go out as one byte, 1 or 0; the reader treats any nonzero byte as true.
        parcel.writeByte(if (isNewCar) 1.toByte() else 0.toByte())
        parcel.writeInt(exact)
        parcel.writeParcelable(vehicle, flags)
        parcel.writeInt(multidrive)
        parcel.writeTypedList(drivers)
        parcel.writeParcelable(owner, flags)
        parcel.writeParcelable(insurer, flags)
        parcel.writeString(date)
        parcel.writeString(key)
        parcel.writeString(r)
		parcel.writeByte(if (isOwnerInsure) 1.toByte() else 0.toByte())
        parcel.writeByte(if (isUseTrailer) 1.toByte() else 0.toByte())
        parcel.writeByte(if (isViolations) 1.toByte() else 0.toByte())
        parcel.writeString(email)
        parcel.writeString(phone)
        parcel.writeParcelable(purpose, flags)
        // A null requestStep is written as a null string, and the reader turns it back into null.
        parcel.writeString(requestStep?.name)
        parcel.writeString(lastPolicyNumber)
        parcel.writeString(prolongationInsurerBirthday)
        parcel.writeParcelable(osagoPolicy, flags)
    }

    /**
     * Starts from the defaults of the primary constructor, then overwrites every parcelled field;
     * app keeps its default.
     */
    constructor(parcel: Parcel) : this() {
        isNewCar = parcel.readByte() != 0.toByte()
        exact = parcel.readInt()
        // The !! makes restoring throw NullPointerException if the parcel held a null Vehicle;
        // owner, insurer and osagoPolicy behave the same way, while purpose may come back null.
        vehicle = parcel.readParcelable<Vehicle>(Vehicle::class.java.classLoader)!!
        multidrive = parcel.readInt()
        // Rebuilds the list through Driver.CREATOR, mirroring writeTypedList.
        drivers = parcel.createTypedArrayList(Driver.CREATOR)!!
        owner = parcel.readParcelable<Owner>(Owner::class.java.classLoader)!!
        insurer = parcel.readParcelable<Owner>(Owner::class.java.classLoader)!!
        date = parcel.readString()
        key = parcel.readString()
        r = parcel.readString()
        isOwnerInsure = parcel.readByte() != 0.toByte()
		isUseTrailer = parcel.readByte() != 0.toByte()
        isViolations = parcel.readByte() != 0.toByte()
        email = parcel.readString()
        phone = parcel.readString()
        purpose = parcel.readParcelable(Purpose::class.java.classLoader)
        requestStep = parcel.readString()?.let { RequestStep.valueOf(it) }
        lastPolicyNumber = parcel.readString()
        prolongationInsurerBirthday = parcel.readString()
        osagoPolicy = parcel.readParcelable<OsagoPolicy>(OsagoPolicy::class.java.classLoader)!!
    }

    class RequestCreator : Parcelable.Creator<CalculationRequest> {
        override fun createFromParcel(parcel: Parcel): CalculationRequest {
            return CalculationRequest(parcel)
        }

        override fun newArray(i: Int): Array<CalculationRequest?> {
            return arrayOfNulls(i)
        }
    }

    companion object {
        @JvmField
        val CREATOR = RequestCreator()
    }
}
