/*
 * Describes one driver on top of the Man base class: a license, the license and experience dates,
 * and a status that tells owner, insurer or plain driver apart. getFullInfo and getShortInfo build
 * comma-separated summaries from Android string resources, and both go through setExpInfo. When
 * parcelling, Man writes its part first. The Parcel constructor reads that part back with
 * setBioInfo before the driver fields.
 */
package main.java.org.fenromex.utils.osago.calculation

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import org.fenromex.R

import common.NumberParser
import common.StringHelper
import app.core.StringUtils as TextUtils2

/**
 * данные про водителя для расчёта
 */
class Driver() : Man() {

    /**
     * Gson uses these one-letter keys as the JSON field names, so changing them changes the
     * serialized form.
     */
    @SerializedName("e")
    var driverStatus: DriverStatus? = DriverStatus.Driver

    @SerializedName("a")
    var license: String? = ""

    @SerializedName("c")
    var licenseDate: String? = ""

    @SerializedName("d")
    var experienceDate: String? = ""

    enum class DriverStatus {
        Owner,
        Driver,
        Insurer
    }

    /**
     * Adds nothing when NumberParser.getAge returns -1; otherwise it picks a plural format for the
     * age from the string array resource and fills the age into it.
     */
    private fun setAgeInfo(context: Context, ageArrayStr: Int, birthDate: String?, list: MutableList<String>) {
        val age = NumberParser.getAge(birthDate)
        if ((age != -1)) {
            val ageFormats = context.resources.getStringArray(ageArrayStr)
            // The !! throws NullPointerException if getPlural returns null.
            val req = StringHelper.getPlural(age, ageFormats)!!
            val formattedAge = String.format(req, age)
            list.add(formattedAge)
        }
    }

    private fun setExpInfo(context: Context, list: MutableList<String>) {
        val expDate = experienceDate
        if (!TextUtils2.isEmpty(expDate)) {
            list.add(context.getString(R.string.OsagoResultDriverExpFrom, expDate))
        }
    }

    /**
     * Parts go in this order: full name, gender name, raw birthdate, license with formatted
     * license date, then experience; each optional part is skipped when it is missing.
     */
    fun getFullInfo(context: Context): String {
        val list = ArrayList<String>()
        list.add(fullName)
        if (gender != null) {
            list.add(getGenderName(context, gender))
        }
        if (birthdate != null) list.add(birthdate!!)
        val license = license
        if (!TextUtils2.isEmpty(license)) {
            list.add(context.getString(R.string.OsagoResultDriver, license, StringHelper.formatDate(licenseDate)))
        }
        setExpInfo(context, list)
        return StringHelper.getListInfoCommaDivider(list)
    }

    /**
     * Holds only age and experience; if both are absent, the divider helper gets an empty list.
     */
    fun getShortInfo(context: Context): String {
        val list = ArrayList<String>()
        setAgeInfo(context, R.array.AgePlural, birthdate, list)
        setExpInfo(context, list)
        return StringHelper.getListInfoCommaDivider(list)
    }

    /**
     * Also requires Man's equals to hold, so two drivers with the same license data but different
     * personal data are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as Driver

        if (license != other.license) return false
        if (licenseDate != other.licenseDate) return false
        if (experienceDate != other.experienceDate) return false
        if (driverStatus != other.driverStatus) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (license?.hashCode() ?: 0)
        result = 31 * result + (licenseDate?.hashCode() ?: 0)
        result = 31 * result + (experienceDate?.hashCode() ?: 0)
        result = 31 * result + (driverStatus?.hashCode() ?: 0)
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(license)
        parcel.writeString(licenseDate)
        parcel.writeString(experienceDate)
        parcel.writeString(driverStatus?.name)
    }

    /**
     * setBioInfo must consume exactly what Man.writeToParcel wrote, because the driver fields
     * follow it in the parcel.
     */
    constructor(parcel: Parcel) : this() {
        setBioInfo(parcel)
        license = parcel.readString()
        licenseDate = parcel.readString()
        experienceDate = parcel.readString()
        driverStatus = parcel.readString()?.let { DriverStatus.valueOf(it) }
    }

    override fun describeContents(): Int {
        return 0
    }

    class DriverCreator : Parcelable.Creator<Driver> {
        override fun createFromParcel(parcel: Parcel): Driver {
            return Driver(parcel)
        }

        override fun newArray(i: Int): Array<Driver?> {
            return arrayOfNulls(i)
        }
    }

    companion object {
        @JvmField
        val CREATOR = DriverCreator()
        const val VU_LEN = 10
    }
}
