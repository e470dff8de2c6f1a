/*
 * Adds an owner's passport details and postal address to the person data inherited from Man, and
 * turns them into display strings and a Parcel. getInfo builds one summary from the name, gender,
 * birthdate, address and passport parts, and reuses getAddressInfo for the address.
 * getAddressIfFull shows a prompt until street and house are both filled. The Parcel write and
 * read sequences handle the inherited data first and then the owner fields in one fixed order.
 */
package main.java.org.fenromex.utils.osago.calculation

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import main.java.org.fenromex.utils.osago.city.City
import common.StringHelper
import app.core.StringUtils as TextUtils2
import org.fenromex.R

class Owner() : Man() {

    var passport: String? = ""
    var cityObject: City? = City()
    var street: String? = ""
    var house: String? = ""
    var apartment: String? = ""

    var passportDate: String? = ""
    var passportIssuedBy: String? = ""
    var passportCode: String? = ""

    /**
     * Returns an empty string when no city is set, so getAddressInfo still adds an entry for the
     * city in that case.
     */
    val cityScreenName: String?
        get() = if (cityObject != null) cityObject!!.screenName else ""

    val cityUuid: String?
        get() = if (cityObject != null) cityObject!!.uuid else ""

    /**
     * Gathers the address parts and hands the list to StringHelper.getListInfoCommaDivider. With
     * city "X", street "Main", house "5" and apartment "12", short mode lists X, Main, 5, 12. Long
     * mode lists X, "Main 5" and the apartment wrapped in the OsagoAdvInfoApartment string.
     */
    fun getAddressInfo(context: Context, short: Boolean): String {
        val list = ArrayList<String>()
        cityScreenName?.let { list.add(it) }
        if (short) {
            list.add(street.toString())
            list.add(house.toString())
        }
        else
            list.add("$street $house")
        // An empty apartment adds nothing in either mode.
        apartment?.let {
            if (!TextUtils2.isEmpty(it))
            if (short) {
                list.add(it)
            } else {
                list.add(context.getString(R.string.OsagoAdvInfoApartment, it))
            }
        }
        return StringHelper.getListInfoCommaDivider(list)
    }

    /**
     * If either street or house is empty, this returns the OsagoAdvInfoAddressNeed prompt instead
     * of a partial address.
     */
    fun getAddressIfFull(context: Context): String {
        return  if (TextUtils2.isEmpty(street) || TextUtils2.isEmpty(house))
            context.getString(R.string.OsagoAdvInfoAddressNeed)
        else
            getAddressInfo(context, false)
    }

    fun getInfo(context: Context): String {
        val list = ArrayList<String>()
        list.add(fullName)
        gender?.let { list.add(getGenderName(context, it)) }
        birthdate?.let { list.add(it) }
        // The address is added only when a city with a non-empty screen name is set, even if
        // street and house are filled.
        cityObject?.let { if (!TextUtils2.isEmpty(it.screenName)) list.add(getAddressInfo(context, false)) }
        if (!TextUtils2.isEmpty(passport)) {
            var passportStr = context.getString(R.string.OsagoOwnerPassportFormat, passport)
            if (!TextUtils2.isEmpty(passportDate)) {
                passportStr += " " + context.getString(R.string.OsagoOwnerPassportDateFormat, passportDate)
            }
            if (!TextUtils2.isEmpty(passportIssuedBy)) {
                passportStr += " " + passportIssuedBy
            }
            // The code format gets the whole passport string built so far as its first argument,
            // so its output replaces that string.
            if (!TextUtils2.isEmpty(passportCode)) {
                passportStr = context.getString(R.string.OsagoOwnerPassportCodeFormat, passportStr, passportCode)
            }
            list.add(passportStr)
        }
        return StringHelper.getListInfoCommaDivider(list)
    }

    /**
     * The javaClass check means an Owner never equals an instance of Man or of a subclass.
     * super.equals compares the inherited fields before the owner fields are checked.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (javaClass != o?.javaClass) return false
        if (!super.equals(o)) return false

        val owner = o as Owner

        if (passport != owner.passport) return false
        if (cityObject != owner.cityObject) return false
        if (street != owner.street) return false
        if (house != owner.house) return false
        if (apartment != owner.apartment) return false
        if (passportDate != owner.passportDate) return false
        if (passportIssuedBy != owner.passportIssuedBy) return false
        return passportCode == owner.passportCode

    }

    /**
     * The passport is valid only when it is non-empty and StringHelper.removeSpaces returns
     * exactly PASSPORT_LEN (10) characters.
     */
    fun isPassportValid(): Boolean
            = !TextUtils2.isEmpty(passport) && StringHelper.removeSpaces(passport).length == PASSPORT_LEN

    /**
     * Mixes in the same eight fields that equals compares, so equal owners get equal hashes.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (passport?.hashCode() ?: 0)
        result = 31 * result + (cityObject?.hashCode() ?: 0)
        result = 31 * result + (street?.hashCode() ?: 0)
        result = 31 * result + (house?.hashCode() ?: 0)
        result = 31 * result + (apartment?.hashCode() ?: 0)
        result = 31 * result + (passportDate?.hashCode() ?: 0)
        result = 31 * result + (passportIssuedBy?.hashCode() ?: 0)
        result = 31 * result + (passportCode?.hashCode() ?: 0)
        return result
    }

    companion object CREATOR : Parcelable.Creator<Owner> {
        const val PASSPORT_LEN = 10
        override fun createFromParcel(parcel: Parcel): Owner = Owner(parcel)
        override fun newArray(size: Int): Array<Owner?> = arrayOfNulls(size)
    }

    /**
     * This write order must mirror the Parcel constructor: inherited data first, then the four
     * passport fields, the city, street, house and apartment.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        super.writeToParcel(parcel, flags)
        this.writeString(passport)
        this.writeString(passportDate)
        this.writeString(passportIssuedBy)
        this.writeString(passportCode)
        this.writeParcelable(cityObject, flags)
        this.writeString(street)
        this.writeString(house)
        this.writeString(apartment)
    }

    constructor(parcel: Parcel) : this() {
        setBioInfo(parcel)
        this.passport = parcel.readString()
        this.passportDate = parcel.readString()
        this.passportIssuedBy = parcel.readString()
        this.passportCode = parcel.readString()
        this.cityObject = parcel.readParcelable(City::class.java.classLoader)
        this.street = parcel.readString()
        this.house = parcel.readString()
        this.apartment = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }
}
