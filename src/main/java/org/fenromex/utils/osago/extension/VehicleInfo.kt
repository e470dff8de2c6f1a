/*
 * Holds one vehicle's registration and diagnostic-card data as mutable, mostly nullable fields and
 * passes it between Android components as a Parcelable. The parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, so any added or reordered field must change in both
 * places together. getLastCalculation gathers the vehicle name, year and power into a list and
 * hands it to StringHelper for joining. equals and hashCode both cover all twelve fields.
 */
package main.java.org.fenromex.utils.osago.extension

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import common.StringHelper
import app.core.StringUtils as TextUtils2

import org.fenromex.R

class VehicleInfo () : Parcelable{

    var power: String? = ""
    var year: String? = ""
    /**
     * documentType is a nullable Int, so it goes through writeValue and readValue rather than
     * writeInt, which lets a null survive the parcel round trip.
     */
    var documentType: Int? = 1
    var documentNumber: String? = ""
    var brand: String? = ""
    var model: String? = ""
    var diagnosticCard: String? = ""
    var diagnosticCardDate: String? = ""
    var diagnosticCardDateStart: String? = ""
    var licensePlate: String? = ""
    var needUpdateDiagnosticCard: Boolean = true // нужно ли обновлять диагностическую карту
    var type: Int = 1

    constructor(parcel: Parcel) : this() {
        power = parcel.readString()
        year = parcel.readString()
        // readValue gives back null when null was written, and the safe cast turns any non-Int
        // value into null instead of throwing.
        documentType = parcel.readValue(Int::class.java.classLoader) as? Int
        documentNumber = parcel.readString()
        brand = parcel.readString()
        model = parcel.readString()
        diagnosticCard = parcel.readString()
        diagnosticCardDate = parcel.readString()
        diagnosticCardDateStart = parcel.readString()
        licensePlate = parcel.readString()
        // The Boolean is stored as one byte, 1 for true and 0 for false, and any nonzero byte
        // reads back as true.
        needUpdateDiagnosticCard = parcel.readByte() != 0.toByte()
        type = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(power)
        parcel.writeString(year)
        parcel.writeValue(documentType)
        parcel.writeString(documentNumber)
        parcel.writeString(brand)
        parcel.writeString(model)
        parcel.writeString(diagnosticCard)
        parcel.writeString(diagnosticCardDate)
        parcel.writeString(diagnosticCardDateStart)
        parcel.writeString(licensePlate)
        parcel.writeByte(if (needUpdateDiagnosticCard) 1 else 0)
        parcel.writeInt(type)
    }

    override fun describeContents(): Int {
        return 0
    }
    
    /**
     * Android looks up a static field named CREATOR when unparcelling, and naming the companion
     * object CREATOR provides that field.
     */
    companion object CREATOR : Parcelable.Creator<VehicleInfo> {
        override fun createFromParcel(parcel: Parcel): VehicleInfo {
            return VehicleInfo(parcel)
        }

        override fun newArray(size: Int): Array<VehicleInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Builds a list in the order name, year, power, each added only when the helper check passes,
     * then joins it with StringHelper. For example, brand "Lada", model "Vesta" and a year give
     * the name plus the formatted year string. When there is no name, type 7 selects the
     * OsagoTs_Moto label and every other type selects my_fines_doc_auto.
     */
    fun getLastCalculation(context: Context): String {
        val list = ArrayList<String>()

        var name = carName
        if (TextUtils2.isEmpty(name)) {
            name =
                context.getString(if (type != 7) R.string.my_fines_doc_auto else R.string.OsagoTs_Moto)
        }
        list.add(name)

        if (!TextUtils2.isEmpty(year)) {
            list.add(context.getString(R.string.OsagoResultCarRegYear, year))
        }
        // setPower appends to the same list, so power always lands after the year.
        setPower(context, list)


        return StringHelper.getListInfoCommaDivider(list)
    }

    /**
     * Brand and model are skipped only when null, so an empty brand or model is still passed to
     * getListInfo with the single-space separator.
     */
    private val carName: String
        get() {
            val list: ArrayList<String> = ArrayList<String>()
            if (brand != null) {
                list.add(brand ?: "")
            }
            if (model != null) {
                list.add(model ?: "")
            }
            return StringHelper.getListInfo(list, " ")
        }

    private fun setPower(context: Context, stringList: MutableList<String>) {
        if (!TextUtils2.isEmpty(power)) {
            stringList.add(context.getString(R.string.OsagoResultCarRegPower, power))
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as VehicleInfo

        if (power != other.power) return false
        if (year != other.year) return false
        if (documentType != other.documentType) return false
        if (documentNumber != other.documentNumber) return false
        if (brand != other.brand) return false
        if (model != other.model) return false
        if (diagnosticCard != other.diagnosticCard) return false
        if (diagnosticCardDate != other.diagnosticCardDate) return false
        if (diagnosticCardDateStart != other.diagnosticCardDateStart) return false
        if (licensePlate != other.licensePlate) return false
        if (needUpdateDiagnosticCard != other.needUpdateDiagnosticCard) return false
        if (type != other.type) return false

        return true
    }

    /**
     * Hashes the same fields that equals compares, so equal objects get equal hashes. documentType
     * adds its int value directly, and a null contributes 0.
     */
    override fun hashCode(): Int {
        var result = power?.hashCode() ?: 0
        result = 31 * result + (year?.hashCode() ?: 0)
        result = 31 * result + (documentType ?: 0)
        result = 31 * result + (documentNumber?.hashCode() ?: 0)
        result = 31 * result + (brand?.hashCode() ?: 0)
        result = 31 * result + (model?.hashCode() ?: 0)
        result = 31 * result + (diagnosticCard?.hashCode() ?: 0)
        result = 31 * result + (diagnosticCardDate?.hashCode() ?: 0)
        result = 31 * result + (diagnosticCardDateStart?.hashCode() ?: 0)
        result = 31 * result + (licensePlate?.hashCode() ?: 0)
        result = 31 * result + needUpdateDiagnosticCard.hashCode()
        result = 31 * result + type
        return result
    }
}
