/*
 * Holds one vehicle's data for a calculation and moves it between Android components by parceling
 * every field in a fixed order. Beside the vehicle's own brand and model, it keeps a list of
 * per-company entries, each with its own brand, model and active flag. The update methods find
 * entries by company id and either edit or append them, while a separate entry with the id "-222"
 * is created at the head of the list and handled apart. The get*Info methods turn the fields into
 * localized, comma-separated summary strings, and the companion maps vehicle-type codes to and
 * from localized names.
 */
package main.java.org.fenromex.utils.osago.calculation

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import main.java.org.fenromex.utils.osago.car.OsagoAutoCompany
import main.java.org.fenromex.utils.osago.city.City
import org.fenromex.utils.helper.OsagoHelper
import common.StringHelper
import app.core.StringUtils as TextUtils2
import org.fenromex.R

data class Vehicle(
	var type: Int = TS_TYPE_AUTO,

	var brand: String? = "",

	var brandId: String? = "",

	var model: String? = "",

	var vin: String? = "",

	var licensePlate: String? = "",

	var documentType: Int = DOC_TYPE_STS,

	var documentNumber: String? = "",

	var documentDate: String? = "",

	var diagnosticCard: String? = "",

	var diagnosticCardDate: String? = "",

	var diagnosticCardStartDate: String? = "",

	var power: String? = null,

	var year: String? = null,

	var companiesMarkList: ArrayList<String> = ArrayList(),

	var companiesModelList: ArrayList<String> = ArrayList(),

	var osagoAutoCompany: ArrayList<OsagoAutoCompany> = ArrayList(),

	var autoGetInfo: Boolean = true,

	var chassisNumber: String? = "",

	var bodyNumber: String? = "",

	var city: City? = City(),

	var insappChecked: Boolean = false,

	var modelID: String? = "",

	var mileage: String? = "") : Parcelable {

      /**
       * Reads the fields in exactly the order writeToParcel writes them, and with the same widths:
       * autoGetInfo as a byte and insappChecked as an int, so changing either method alone shifts
       * every later field. The lists are always written from non-null properties, so they are read
       * back as non-null.
       */
      constructor(source: Parcel): this(
          source.readInt(),
          source.readString(),
          source.readString(),
          source.readString(),
          source.readString(),
          source.readString(),
          source.readInt(),
          source.readString(),
          source.readString(),
          source.readString(),
          source.readString(),
          source.readString(),
          source.readString(),
          source.readString(),
          source.createStringArrayList()!!,
          source.createStringArrayList()!!,
          source.createTypedArrayList(OsagoAutoCompany.CREATOR)!!,
          source.readByte() != 0.toByte(),
          source.readString(),
          source.readString(),
          source.readParcelable<City>(City::class.java.classLoader),
          1 == source.readInt(),
          source.readString(),
          source.readString()
      )

	/**
	 * Clears the model on every company entry, and also the brand and brandId when clearMark is
	 * true. It then drops the "-222" entry and resets insappChecked through removeInsappCompany.
	 */
	fun clearAutoModel(clearMark: Boolean) {
		osagoAutoCompany.forEach {
        	it.model = ""
        	if (clearMark) {
        		it.brand = ""
        		it.brandId = ""
        	}
		}
        removeInsappCompany()
	}

	/**
	 * Deactivates every company entry except the one whose isInsappCompany() is true, so that
	 * entry keeps its own active flag.
	 */
	fun disableAllCompanies() {
		osagoAutoCompany.forEach {
			if (!it.isInsappCompany())
				it.active = false
		}
	}

	fun findInsappAutoCompany(): OsagoAutoCompany? {
		return osagoAutoCompany.firstOrNull { it.isInsappCompany() }
	}

	fun findOsagoAutoCompanyById(companyId: String): OsagoAutoCompany? {
		return osagoAutoCompany.firstOrNull { companyId == it.companyId }
	}

	/**
	 * True as soon as any entry's isShowCompany returns true for the given helper; false for an
	 * empty list.
	 */
	fun isActiveCompanies(osagoHelper: OsagoHelper): Boolean {
		return osagoAutoCompany.any { it.isShowCompany(osagoHelper) }
	}

	fun isInsappCompany(id: String?): Boolean {
		return "-222" == id
	}

	fun isValidBrandAndModel() =
		!TextUtils2.isEmpty(brandId) && !TextUtils2.isEmpty(brand) && !TextUtils2.isEmpty(model)

	/**
	 * With a null context nothing can be checked and the result is false. Otherwise one non-empty
	 * value among VIN, chassis number and body number is enough.
	 */
	fun isValidVin(context: Context?): Boolean {
		return if (context == null) {
			false
		} else {
			val isValidVinField = isValidVinField(context, vin)
			val isValidChassisField = isValidVinField(context,
			                                          chassisNumber)
			val isValidBodyField = isValidVinField(context, bodyNumber)
			isValidVinField ||isValidChassisField || isValidBodyField
		}
	}

	/**
	 * A field equal to the localized Common_Absent text becomes "" in getVinFieldInfo, so it
	 * counts as empty here. For example, a vin holding that text fails, while "XTA..." passes.
	 */
	fun isValidVinField(context: Context, vinField: String?): Boolean =
		!TextUtils2.isEmpty(getVinFieldInfo(context, vinField))

	/**
	 * Removes only the first matching entry and always clears insappChecked, even when no entry is
	 * found.
	 */
	fun removeInsappCompany() {
		osagoAutoCompany.firstOrNull { it.isInsappCompany() }?.let {
			osagoAutoCompany.remove(it)
		}
		insappChecked = false
	}

	/**
	 * A blank or null companyId does nothing. On a match, the model is reset to "" because it
	 * belonged to the previous brand.
	 */
	fun updateBrandByCompanyId(companyId: String?, brandId: String?, brand: String?) {
		if (!TextUtils2.isEmpty(companyId)) {
			findOsagoAutoCompanyById(companyId!!)?.apply {
				this.brand = brand
				this.brandId = brandId
				this.model = ""
			}
		}
	}

	fun updateModelByCompanyId(companyId: String?, model: String?) {
		if (!TextUtils2.isEmpty(companyId)) {
			findOsagoAutoCompanyById(companyId!!)?.apply {
				this.model = model
			}
		}
	}

	/**
	 * An existing entry gets only its logo and name refreshed and is marked active, keeping its
	 * brand and model. An unknown id appends a new active entry built from all the arguments. A
	 * blank companyId changes nothing.
	 */
	fun updateOrAddAutoCompany(companyId: String?, companyName: String?, logo: String?, brandId: String?,
	                           brand: String?, model: String?, modelId: String?) {
		if (!TextUtils2.isEmpty(companyId)) {
			findOsagoAutoCompanyById(companyId!!)?.apply {
				this.logo = logo
				this.companyName = companyName
				this.active = true
			} ?: osagoAutoCompany.add(OsagoAutoCompany(companyId,
			                                           companyName,
			                                           logo,
			                                           brandId,
			                                           brand,
			                                           model,
			                                           true,
			                                           modelId))
		}
	}

	/**
	 * Unlike other companies, this entry is matched by isInsappCompany() rather than by id. Its
	 * active flag follows checked. When no entry exists, a new one with id "-222" is inserted at
	 * index 0 so it comes first.
	 */
	fun updateOrAddInsappCompany(brandId: String?, brand: String?, model: String?, checked: Boolean, modelId: String?) {
		findInsappAutoCompany()?.apply {
			this.active = checked
			this.brandId = brandId
			this.brand = brand
			this.model = model
			this.modelId = modelId
		} ?: osagoAutoCompany.add(0, OsagoAutoCompany("-222", "insapp",
		                                              "", brandId, brand,
		                                              model, checked, modelId))

	}

	override fun describeContents() = 0

	/**
	 * Field order here is the wire format that the Parcel constructor reads back; keep both in
	 * step.
	 */
	override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
		writeInt(type)
		writeString(brand)
		writeString(brandId)
		writeString(model)
		writeString(vin)
		writeString(licensePlate)
		writeInt(documentType)
		writeString(documentNumber)
		writeString(documentDate)
		writeString(diagnosticCard)
		writeString(diagnosticCardDate)
		writeString(diagnosticCardStartDate)
		writeString(power)
		writeString(year)
		writeStringList(companiesMarkList)
		writeStringList(companiesModelList)
		writeTypedList(osagoAutoCompany)
		writeByte((if (autoGetInfo) 1 else 0).toByte())
		writeString(chassisNumber)
		writeString(bodyNumber)
		writeParcelable(city, flags)
		writeInt((if (insappChecked) 1 else 0))
		writeString(modelID)
		writeString(mileage)
	}

	/**
	 * @return Полная информация о ТС в виде строки
	 * */
	fun getFullInfo(context: Context): String {

		var s: String

		// Items are appended in a fixed order: car name, year, power, registration document,
		// plate, VIN, mileage, diagnostic card, purpose, fines and trailer. The list is then
		// joined with commas.
		val vehicleList = ArrayList<String>()
		vehicleList.add(getCarName())
		vehicleList.add(context.getString(R.string.OsagoResultCarRegYear,
		                              year))
		setPower(context, vehicleList)
		if (!TextUtils2.isEmpty(documentNumber)) {
			val date = StringHelper.formatDate(documentDate)
			// Unknown document types are shown with the STS wording, the same fallback
			// getDocumentTypeByCode uses.
			vehicleList.add(when (documentType) {
				DOC_TYPE_PTS -> context.getString(R.string.OsagoResultCarRegDocTypePts, documentNumber, date)
				DOC_TYPE_STS -> context.getString(R.string.OsagoResultCarRegDocTypeSts, documentNumber, date)
				DOC_TYPE_EPTS -> context.getString(R.string.OsagoResultCarRegDocTypeEPts, documentNumber, date)
				else -> context.getString(R.string.OsagoResultCarRegDocTypeSts, documentNumber, date)
			})
		}

		licensePlate?.let { vehicleList.add(it) }

		if (!TextUtils2.isEmpty(vin))
			vehicleList.add(context.getString(R.string.OsagoResultCarRegDocTypeVin,
			                              vin))
		if (!TextUtils2.isEmpty(mileage))
			vehicleList.add(context.getString(R.string.OsagoResultCarMileage,
			                              mileage))

        // The card appears only when OsagoHelper.isDiagnosticCardNeeded(year) is true and a card
        // number is present. Its start and end dates are formatted with StringHelper.formatDate.
        if (OsagoHelper.isDiagnosticCardNeeded(year) && !TextUtils2.isEmpty(diagnosticCard))
			vehicleList.add(context.getString(R.string.OsagoResultCarRegDocDiagnosticCard,
			                              diagnosticCard,
			                              StringHelper.formatDate(diagnosticCardStartDate),
			                              StringHelper.formatDate(diagnosticCardDate)))

        // Purpose, fines and trailer are taken from the last calculation held by the shared
        // OsagoHelper instance, not from this object.
        val infoElement: CalculationRequest = OsagoHelper.getInstance(context).getLastCalc()
        infoElement.purposeName?.let {
			vehicleList.add(it)
		}

		vehicleList.add(context.getString(if (infoElement.isViolations)
			                              R.string.OsagoResultFines
		                              else
			                              R.string.OsagoResultFinesNo))

		vehicleList.add(context.getString(if (infoElement.isUseTrailer)
			                              R.string.OsagoResultTrailer
		                              else
			                              R.string.OsagoResultTrailerNo))


		s = StringHelper.getListInfoCommaDivider(vehicleList)
		return s
	}

	/**
	 * Builds only the identifiers that pass isValidVinField, each with its own label, then joins
	 * them with commas.
	 */
	fun getVinInfo(context: Context): String =
		mutableListOf<String>().apply {
			if (isValidVinField(context, vin)) {
				add(context.getString(R.string.OsagoVinTSFormat, vin))
			}
			if (isValidVinField(context, chassisNumber)) {
				add(context.getString(R.string.OsagoNChassisFormat,
				                      chassisNumber))
			}
			if (isValidVinField(context, bodyNumber)) {
				add(context.getString(R.string.OsagoNBodyFormat,
				                      bodyNumber))
			}
		}.let {
			StringHelper.getListInfoCommaDivider(it)
		}

	/**
	 * Only year and power appear here, without the name, documents or calculation details.
	 */
	fun getShortInfo(context: Context): String {
		val s: String
		val vehicleList = ArrayList<String>()
		vehicleList.add(context.getString(R.string.OsagoResultCarRegYear,
		                              year))
		setPower(context, vehicleList)
		s = StringHelper.getListInfoCommaDivider(vehicleList)
		return s
	}

	fun getVinFieldInfo(context: Context, vinField: String?): String? =
		if (context.getString(R.string.Common_Absent) == vinField) "" else vinField

	/**
	 * When getCarName gives an empty string, a generic label is used instead: OsagoTs_Moto for
	 * type 7 (TS_TYPE_MOTO) and my_fines_doc_auto for every other type. Year and power are added
	 * only when non-empty.
	 */
	fun getLastCalculation(context: Context): String {

		var s: String

		val vehicleList = ArrayList<String>()
		val autoName = getCarName()
		vehicleList.add(
			if (TextUtils2.isEmpty(autoName))
				context.getString(
					if (type == TS_TYPE_MOTO)
						R.string.OsagoTs_Moto
					else
						R.string.my_fines_doc_auto
				)
			else
				autoName
		)
		year?.let {
			if (!TextUtils2.isEmpty(it))
				vehicleList.add(context.getString(R.string.OsagoResultCarRegYear, it))
		}
		setPower(context, vehicleList)
		s = StringHelper.getListInfoCommaDivider(vehicleList)

		return s
	}

	/**
	 * Appends the power line only when power is non-null and non-empty, so callers may pass
	 * vehicles without power.
	 */
	private fun setPower(ctx: Context, vehicleList: MutableList<String>) {
		power?.let {
			if (!TextUtils2.isEmpty(it))
				vehicleList.add(ctx.getString(R.string.OsagoResultCarRegPower,
				                              it))
		}
	}

	/**
	 * Null parts are skipped before joining with a space, so a null model leaves only the brand.
	 */
	private fun getCarName(): String {
		val strings = ArrayList<String>()
		brand?.let { strings.add(it) }
		model?.let { strings.add(it) }
		return StringHelper.getListInfo(strings, " ")
	}

	/**
	 * Resets the vehicle's own brand and model, both lookup lists, and the "-222" entry. Other
	 * company entries keep their brand and model.
	 */
	fun clearMarkInfo() {
		brand = ""
		brandId = ""
		model = ""
		modelID = ""
		companiesMarkList.clear()
		companiesModelList.clear()
		removeInsappCompany()
	}

	/**
	 * Any code outside 0..2 falls back to "sts".
	 */
	fun getDocumentTypeByCode(): String {
		return when (documentType) {
			DOC_TYPE_PTS -> "pts"
			DOC_TYPE_STS -> "sts"
			DOC_TYPE_EPTS -> "epts"
			else -> "sts"
		}
	}

	/**
	 * Same mapping as getDocumentTypeByCode but with different casing, for example DOC_TYPE_EPTS
	 * gives "ePTS". Unknown codes also fall back to "STS".
	 */
	fun getDocumentTypeByCodeInsapp(): String {
		return when (documentType) {
			DOC_TYPE_PTS -> "PTS"
			DOC_TYPE_STS -> "STS"
			DOC_TYPE_EPTS -> "ePTS"
			else -> "STS"
		}
	}

	/**
	 * The TS_TYPE_* codes are the values stored in type and passed to getTypeCode and getTypeName.
	 * The DOC_TYPE_* codes are the values stored in documentType.
	 */
	companion object {

		const val TS_TYPE_AUTO = 1
        const val TS_TYPE_TAXI = 2
        const val TS_TYPE_BUS_SMALL = 3
        const val TS_TYPE_BUS_BIG = 4
        const val TS_TYPE_TRUCK_SMALL = 5
        const val TS_TYPE_TRUCK_BIG = 6
		const val TS_TYPE_MOTO = 7
		const val TS_TYPE_TROLLEY_BUS = 8
		const val TS_TYPE_TRAMS = 9
		const val TS_TYPE_SPECIAL = 10
		const val TS_TYPE_BUS_ROUTE = 11

		const val DOC_TYPE_PTS = 0
		const val DOC_TYPE_STS = 1
		const val DOC_TYPE_EPTS = 2

		const val EPTS_LEN = 15
		const val STS_LEN = 10
		const val OSAGO_POLICY_LEN = 13

		/**
		 * Lets Android rebuild a Vehicle from a Parcel through the secondary constructor.
		 */
		@JvmField
		val CREATOR: Parcelable.Creator<Vehicle> = object : Parcelable.Creator<Vehicle> {
			override fun createFromParcel(source: Parcel): Vehicle {
				return Vehicle(source)
			}

			override fun newArray(size: Int): Array<Vehicle?> {
				return arrayOfNulls(size)
			}
		}

		/**
		 * Matches against the strings of the current locale, so the name must come from the same
		 * resources. Any unmatched name, including the auto label, maps to TS_TYPE_AUTO (1).
		 */
		fun getTypeCode(ctx: Context, name: String): Int {
			return when (name) {
				ctx.getString(R.string.OsagoTs_Taxi) -> TS_TYPE_TAXI
				ctx.getString(R.string.OsagoTs_BusSmall) -> TS_TYPE_BUS_SMALL
				ctx.getString(R.string.OsagoTs_BusBig) -> TS_TYPE_BUS_BIG
				ctx.getString(R.string.OsagoTs_TruckSmall) -> TS_TYPE_TRUCK_SMALL
				ctx.getString(R.string.OsagoTs_TruckBig) -> TS_TYPE_TRUCK_BIG
				ctx.getString(R.string.OsagoTs_Moto) -> TS_TYPE_MOTO
				ctx.getString(R.string.OsagoTs_TrolleyBus) -> TS_TYPE_TROLLEY_BUS
				ctx.getString(R.string.OsagoTs_Trams) -> TS_TYPE_TRAMS
				ctx.getString(R.string.OsagoTs_Special) -> TS_TYPE_SPECIAL
				ctx.getString(R.string.OsagoTs_RouteBus) -> TS_TYPE_BUS_ROUTE
				else -> TS_TYPE_AUTO
			}
		}

		/**
		 * Inverse of getTypeCode: for example, 7 gives the OsagoTs_Moto text, and getTypeCode maps
		 * that text back to 7. Unknown codes give the OsagoTs_Auto text.
		 */
		fun getTypeName(ctx: Context, code: Int): String =
			ctx.getString(
				when (code) {
				    TS_TYPE_TAXI -> R.string.OsagoTs_Taxi
                    TS_TYPE_BUS_SMALL -> R.string.OsagoTs_BusSmall
				    TS_TYPE_BUS_BIG -> R.string.OsagoTs_BusBig
				    TS_TYPE_TRUCK_SMALL -> R.string.OsagoTs_TruckSmall
				    TS_TYPE_TRUCK_BIG -> R.string.OsagoTs_TruckBig
				    TS_TYPE_MOTO -> R.string.OsagoTs_Moto
					TS_TYPE_TROLLEY_BUS -> R.string.OsagoTs_TrolleyBus
					TS_TYPE_TRAMS -> R.string.OsagoTs_Trams
					TS_TYPE_SPECIAL -> R.string.OsagoTs_Special
					TS_TYPE_BUS_ROUTE -> R.string.OsagoTs_RouteBus
					else -> R.string.OsagoTs_Auto
				}
			)

	}
}
