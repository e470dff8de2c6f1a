/*
 * Holds the personal data common to every person in a calculation and writes it to a Parcel and
 * reads it back. Subclasses add their own fields after these five in the same Parcel, and call
 * setBioInfo first when reading. Gender is stored as a code, and the companion turns it into the
 * localized label or parses it back from one.
 */
package main.java.org.fenromex.utils.osago.calculation

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import common.StringHelper
import org.fenromex.R

/**
 * Общие данные человека в расчёте (собственник, страхователь, водитель): ФИО, дата рождения и пол.
 * Subclasses write these fields first in writeToParcel and read them back with setBioInfo.
 */
open class Man() : Parcelable {

    /**
     * Nullable because Parcel.readString can return null, and setBioInfo stores what it reads
     * unchanged.
     */
    var lastname: String? = ""
    var firstname: String? = ""
    var middlename: String? = ""
    var birthdate: String? = ""

    /** Код пола: [GENDER_MALE], [GENDER_FEMALE] или null, пока не выбран */
    var gender: String? = null

    /** Фамилия, имя и отчество через пробел, пустые части пропускаются */
    val fullName: String
        get() = listOf(lastname, firstname, middlename)
            .filter { !StringHelper.isEmpty(it) }
            .joinToString(" ")

    /** Читает поля в том порядке, в котором их пишет [writeToParcel] */
    fun setBioInfo(parcel: Parcel) {
        // The order must match writeToParcel exactly: swapping two reads would put the first name
        // into lastname, and shift every field a subclass reads after these.
        lastname = parcel.readString()
        firstname = parcel.readString()
        middlename = parcel.readString()
        birthdate = parcel.readString()
        gender = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(lastname)
        parcel.writeString(firstname)
        parcel.writeString(middlename)
        parcel.writeString(birthdate)
        parcel.writeString(gender)
    }

    override fun describeContents(): Int = 0

    /**
     * Compares the same five fields that are parceled; two nulls count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Man) return false
        return lastname == other.lastname && firstname == other.firstname &&
                middlename == other.middlename && birthdate == other.birthdate &&
                gender == other.gender
    }

    override fun hashCode(): Int {
        // The usual 31-multiplier combination over the same fields as equals, with null counting
        // as 0, so equal people hash alike.
        var result = lastname?.hashCode() ?: 0
        result = 31 * result + (firstname?.hashCode() ?: 0)
        result = 31 * result + (middlename?.hashCode() ?: 0)
        result = 31 * result + (birthdate?.hashCode() ?: 0)
        result = 31 * result + (gender?.hashCode() ?: 0)
        return result
    }

    companion object {
        const val GENDER_MALE = "male"
        const val GENDER_FEMALE = "female"

        /** Название пола для показа; для неизвестного кода пустая строка */
        @JvmStatic
        fun getGenderName(context: Context, gender: String?): String = when (gender) {
            // Unknown codes and null give "", an empty label rather than an exception.
            GENDER_MALE -> context.getString(R.string.InsureDriverStepMan)
            GENDER_FEMALE -> context.getString(R.string.InsureDriverStepWoman)
            else -> ""
        }

        @JvmStatic
        fun formatGender(context: Context, gender: String?): String = getGenderName(context, gender)

        /** Код пола по показанному названию; null, если название не распознано */
        @JvmStatic
        fun genderFromInfo(context: Context, info: String?): String? = when (info) {
            // Matches the same localized strings getGenderName returns, so a label it produced
            // maps back to its code; any other text, null included, gives null.
            context.getString(R.string.InsureDriverStepMan) -> GENDER_MALE
            context.getString(R.string.InsureDriverStepWoman) -> GENDER_FEMALE
            else -> null
        }

        @JvmStatic
        fun setGenderFromName(context: Context, name: String?): String? = genderFromInfo(context, name)
    }
}
