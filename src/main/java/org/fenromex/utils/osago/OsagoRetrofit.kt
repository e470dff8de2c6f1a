/*
 * Builds and sends signed JSON POST requests to the OSAGO endpoints and returns Retrofit Call
 * objects, which callers enqueue or execute themselves. Each public method gets the OsagoRestApi
 * proxy from a lazily cached Retrofit instance. It fills a JsonObject body and, alongside it, a
 * LinkedHashMap of the scalar values to sign. It then calls addSignedParams last, which adds the
 * random value, the optional shortId, the key computed from that map, and an app block. Offer,
 * quick-calculation and prolongation bodies come from private builders that read a
 * CalculationRequest or the order stored in OsagoHelper. Offer creation uses a 360-second client;
 * every other request uses the 150-second one.
 */
package main.java.org.fenromex.utils.osago

import android.content.Context

import java.util.Formatter
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

import org.fenromex.utils.rest.FinesApiRetrofit
import org.fenromex.data.items.ReceiptInfo
import org.fenromex.data.items.ServerAnswer
import org.fenromex.utils.rest.RphApi
import main.java.org.fenromex.utils.osago.calculation.CalculationRequest
import main.java.org.fenromex.utils.osago.calculation.FastCalculationResponse
import main.java.org.fenromex.utils.osago.calculation.Man
import main.java.org.fenromex.utils.osago.calculation.Owner
import org.fenromex.data.items.osago.calculation.PaymentResponse
import main.java.org.fenromex.utils.osago.calculation.PurposeAnswer
import main.java.org.fenromex.utils.osago.calculation.Vehicle
import org.fenromex.data.items.osago.calculation.offer.OsagoOfferResponse
import main.java.org.fenromex.utils.osago.car.ModelResponse
import main.java.org.fenromex.utils.osago.car.TransportInfoResponse
import main.java.org.fenromex.utils.osago.city.CityResponse
import main.java.org.fenromex.utils.osago.company.OsagoCompanyResponse
import org.fenromex.data.items.osago.doc.PaymentDocResponse
import main.java.org.fenromex.utils.osago.extension.OsagoExtensionResponse

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import androidx.core.content.ContextCompat
import app.core.AppConfig as DomainHelper
import app.GsonBuilderHelper as JsonConfig
import common.StringHelper
import app.core.StringUtils as TextUtils2
import org.fenromex.utils.helper.OsagoHelper

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import org.json.JSONException

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

object OsagoRetrofit {

    /**
     * Built on first use and then kept for the life of the process. The server address is read
     * from the domain setting only when the instance is created, so a later change to that setting
     * does not reach requests until the process restarts.
     */
    private var shortTimeoutRetrofit: Retrofit? = null
    /**
     * Cached in the same way as the short-timeout instance, but only fetchOffers uses it, because
     * offer creation can wait on the server far longer than the other calls.
     */
    private var longTimeoutRetrofit: Retrofit? = null
    /**
     * The Context of the first caller is the one whose settings fix the base URL for every later
     * call.
     */
    private fun getRetrofit(context: Context): Retrofit {
        if (shortTimeoutRetrofit == null)
            shortTimeoutRetrofit = createRetrofit(context, timeoutSec = 150)
        return shortTimeoutRetrofit!!
    }

    private fun getLongTimeoutRetrofit(context: Context): Retrofit {
        if (longTimeoutRetrofit == null)
            longTimeoutRetrofit = createRetrofit(context, timeoutSec = 360)
        return longTimeoutRetrofit!!
    }

    /**
     * The insurance company is sent and signed only when it is non-empty. The response stays a raw
     * ResponseBody, so the caller parses the brand list itself.
     */
    fun fetchBrandsList(context: Context, id: String?, insuranceCompany: String?): Call<ResponseBody> {
        val r = getRetrofit(context)
        val api = r.create(OsagoRestApi::class.java)

        val params = JsonObject()
        val holder = LinkedHashMap<String, String?>()

        if (!TextUtils2.isEmpty(insuranceCompany)) {
            params.addProperty("insuranceCompany", insuranceCompany)
            holder["insuranceCompany"] = insuranceCompany
        }

        addSignedParams(params, holder, id)

        return api.getBrandsList(params)
    }

    /**
     * The plate is put into both the body and the signed map, even when it is null. Gson writes a
     * null string as JSON null.
     */
    fun fetchCarData(context: Context, id: String?, licensePlate: String?): Call<TransportInfoResponse> {
        val r = getRetrofit(context)
        val api = r.create(OsagoRestApi::class.java)

        val params = JsonObject()

        params.addProperty("licensePlate", licensePlate)
        val holder = LinkedHashMap<String, String?>()
        holder["licensePlate"] = licensePlate

        addSignedParams(params, holder, id)

        return api.getCarData(params)
    }

    /**
     * The city text is sent and signed as given. No trimming or length check happens here.
     */
    fun fetchCities(context: Context, city: String?, id: String?): Call<CityResponse> {
        val r = getRetrofit(context)
        val api = r.create(OsagoRestApi::class.java)

        val params = JsonObject()

        params.addProperty("city", city)
        val holder = LinkedHashMap<String, String?>()
        holder["city"] = city

        addSignedParams(params, holder, id)

        return api.getCity(params)
    }

    /**
     * The brand id is always sent and signed. The insurance company is added only when it is
     * non-empty, in the same way as the brand request.
     */
    fun fetchModelsList(context: Context, brandId: String?, id: String?, insuranceCompany: String?): Call<ModelResponse> {
        val r = getRetrofit(context)
        val api = r.create(OsagoRestApi::class.java)

        val params = JsonObject()

        params.addProperty("brand_id", brandId)
        val holder = LinkedHashMap<String, String?>()
        holder["brand_id"] = brandId

        if (!TextUtils2.isEmpty(insuranceCompany)) {
            params.addProperty("insuranceCompany", insuranceCompany)
            holder["insuranceCompany"] = insuranceCompany
        }

        addSignedParams(params, holder, id)

        return api.getModelsList(params)
    }

    /**
     * No request-specific fields are added, so the signature covers only the random value and the
     * shortId.
     */
    fun fetchInsurancesList(context: Context, id: String?): Call<OsagoCompanyResponse> {
        val r = getRetrofit(context)
        val api = r.create(OsagoRestApi::class.java)

        val params = JsonObject()

        val holder = LinkedHashMap<String, String?>()

        addSignedParams(params, holder, id)

        return api.getInsurancesList(params)
    }

    /**
     * smsCode is added only when it is non-empty, so the same method can send the body with or
     * without a code.
     */
    fun fetchPaymentLink(context: Context, offerId: String?, id: String?, smsCode: String?): Call<PaymentResponse> {
        val r = getRetrofit(context)
        val api = r.create(OsagoRestApi::class.java)

        val params = JsonObject()

        val holder = LinkedHashMap<String, String?>()

        params.addProperty("offerId", offerId)
        holder["offerId"] = offerId

        if (!TextUtils2.isEmpty(smsCode)) {
            params.addProperty("smsCode", smsCode)
            holder["smsCode"] = smsCode
        }

        addSignedParams(params, holder, id)

        return api.getPaymentLink(params)
    }

    /**
     * Passes null as the id, so this body never carries a shortId. Its signature covers only
     * orderId, email and the random value.
     */
    fun sendPolicy2(context: Context, orderId: String?, email: String?): Call<ServerAnswer> {

        val r = getRetrofit(context)
        val api = r.create(OsagoRestApi::class.java)

        val p = JsonObject()

        val holder = LinkedHashMap<String, String?>()

        p.addProperty("orderId", orderId)
        p.addProperty("email", email)

        holder["orderId"] = orderId
        holder["email"] = email

        addSignedParams(p, holder, null)

        return api.sendPolicy(p)
    }

    /**
     * Annotated so that Java callers can call it as a static method on OsagoRetrofit.
     */
    @JvmStatic
    fun saveInsuranceEndDate2(context: Context, sts: String?, date: String?, id: String?): Call<ServerAnswer> {
        val r = getRetrofit(context)
        val api = r.create(OsagoRestApi::class.java)

        val p = JsonObject()

        val holder = LinkedHashMap<String, String?>()

        p.addProperty("sts", sts)
        p.addProperty("date", date)

        holder["sts"] = sts
        holder["date"] = date

        addSignedParams(p, holder, id)

        return api.saveInsuranceEndDate(p)
    }

    /**
     * The order id is signed together with the random value and the shortId, when one is given.
     */
    fun fetchPolicy(context: Context, id: String?, orderId: String?): Call<ReceiptInfo> {
        val r = getRetrofit(context)
        val api = r.create(OsagoRestApi::class.java)

        val p = JsonObject()

        val holder = LinkedHashMap<String, String?>()

        p.addProperty("orderId", orderId)
        holder["orderId"] = orderId

        val cId = validateId(id)

        addSignedParams(p, holder, cId)
        return api.getPolicy(p)
    }

    /**
     * The body holds only the signing fields. The payment list is identified by the shortId alone.
     */
    fun fetchPayment(context: Context, id: String?): Call<PaymentDocResponse> {
        val cId = validateId(id)
        val r = getRetrofit(context)
        val api = r.create(OsagoRestApi::class.java)
        val p = JsonObject()
        val holder = LinkedHashMap<String, String?>()
        addSignedParams(p, holder, cId)
        return api.getPayment(p)
    }

    /**
     * The order identifier is sent under the key "id", which is separate from the shortId that
     * addSignedParams adds.
     */
    fun fetchLastOfferData(context: Context, id: String?, osagoID: String?): Call<OsagoExtensionResponse> {
        val r = getRetrofit(context)
        val api = r.create(OsagoRestApi::class.java)

        val p = JsonObject()

        p.addProperty("id", osagoID)

        val holder = LinkedHashMap<String, String?>()
        holder["id"] = osagoID

        addSignedParams(p, holder, id)
        return api.getLastOfferDataResponse(p)
    }

    /**
     * When useOrderID is true, the body comes from the stored extension order and
     * calculationRequest is ignored. Otherwise the body is built from calculationRequest, with
     * shortPayload always true. A null return means the builder threw while reading its input, for
     * example a null or empty companies set, and no request is created. The holder is filled by
     * the builder before signing, so the key covers the scalar fields the builder chose.
     */
    fun fetchOffers(
        context: Context, calculationRequest: CalculationRequest, companies: HashSet<String>?,
        diag: Boolean, id: String?, useOrderID: Boolean
    ): Call<OsagoOfferResponse>? {
        val holder = LinkedHashMap<String, String?>()
        val p: JsonObject?
        if (useOrderID) {
            p = buildProlongationParams(context, companies, holder)
        } else {
            p = buildOfferParams(context, calculationRequest, holder, true, companies, diag)
        }
        val api: Retrofit
        return if (p != null) {
            // This is the only place that uses the long-timeout client.
            api = getLongTimeoutRetrofit(context)
            val apiReq = api.create(OsagoRestApi::class.java)
            // Signing must come after the builder has finished adding its entries to holder,
            // because the key is computed from holder at this point.
            addSignedParams(p, holder, id)
            apiReq.getOffers(p)
        } else {
            null
        }
    }

    /**
     * Reads the last saved calculation from OsagoHelper instead of taking a request argument.
     * Spaces are stripped from the policy number, so "AB 123" becomes "AB123". The phone, email
     * and insurer birthdate are sent and signed as stored.
     */
    fun fetchProlongationOffers(context: Context, id: String?): Call<OsagoOfferResponse> {
        val r = getRetrofit(context)
        val api = r.create(OsagoRestApi::class.java)

        val p = JsonObject()

        val request = OsagoHelper.getInstance(context).getLastCalc()
        val policyNumber = request.lastPolicyNumber?.replace(" ".toRegex(), "")

        p.addProperty("policyNumber", policyNumber)
        p.addProperty("phone", request.phone)
        p.addProperty("email", request.email)
        p.addProperty("insurerBirthdate", request.prolongationInsurerBirthday)

        val holder = LinkedHashMap<String, String?>()
        holder["policyNumber"] = policyNumber
        holder["phone"] = request.phone
        holder["email"] = request.email
        holder["insurerBirthdate"] = request.prolongationInsurerBirthday

        addSignedParams(p, holder, id)
        return api.getProlongationOffers(p)
    }

    /**
     * Sends the quick calculation, which needs no personal data: only the vehicle type, power and
     * year, the owner's city, the drivers' dates, multidrive, exact and the fixed kbm value.
     */
    @JvmStatic
    fun calculate(
        context: Context,
        calculationRequest: CalculationRequest, id: String?
    ): Call<FastCalculationResponse>? {

        val holder = LinkedHashMap<String, String?>()
        val p = buildCalculationParams(calculationRequest, holder)
        val api: Retrofit
        return if (p != null) {
            api = getRetrofit(context)
            val apiReq = api.create(OsagoRestApi::class.java)
            addSignedParams(p, holder, id)
            apiReq.getCalculation(p)
        } else {
            null
        }

    }

    /**
     * The body holds only the signing fields.
     */
    fun fetchPurposes(context: Context, id: String?): Call<PurposeAnswer.PurposeResponse> {
        val r = getRetrofit(context)
        val api = r.create(OsagoRestApi::class.java)
        val holder = LinkedHashMap<String, String?>()
        val params = JsonObject()

        addSignedParams(params, holder, id)

        return api.getPurposes(params)
    }

    private fun validateId(id: String?): String? {
        return id
    }

    /**
     * Builds the body for offer creation. When the request is exact, it adds the date, the vehicle
     * identification, the owner and insurer details and the driver identities. When it is not
     * exact, it sends only the owner's city, the drivers' dates and kbm. When shortPayload is
     * true, it adds purpose, trailer, violations, contacts and the company list. Any exception
     * inside, such as a null companies set, makes it return null.
     */
    private fun buildOfferParams(
        context: Context,
        c: CalculationRequest,
        holder: LinkedHashMap<String, String?>,
        shortPayload: Boolean,
        companies: HashSet<String>?,
        diag: Boolean
    ): JsonObject? {
        try {
            val osago = JsonObject()
            val exact = c.isExact
            if (exact) {
                osago.addProperty("date", c.date)
                holder["date"] = c.date
            }

            val v = c.vehicle

            // Starts from the type, power and year shared with the quick calculation. The exact
            // branch then adds the identification fields.
            val vehicle = buildVehicleParams(c)
            if (exact) {
                if (shortPayload) {
                    // Takes the first element of the set in iteration order. An empty set throws
                    // here, and the outer catch turns that into a null result.
                    val companyForOffer = companies!!.iterator().next()
                    // The vehicle's own brand and model are used only when the company appears in
                    // both the mark list and the model list. In every other case addBrandAndModel
                    // may replace them with the company's own values. For example, a company found
                    // in the mark list but not in the model list goes to addBrandAndModel.
                    if (v.companiesMarkList.contains(companyForOffer)) {
                        if (v.companiesModelList.contains(companyForOffer)) {
                            addVehicleBrandAndModel(vehicle, v)
                        } else addBrandAndModel(v, companyForOffer, vehicle)
                    } else {
                        addBrandAndModel(v, companyForOffer, vehicle)
                    }
                } else  {
                    addVehicleBrandAndModel(vehicle, v)
                }

                // The first value that passes isValidVinField is sent as "vin", checked in the
                // order vin, chassis number, body number. If none passes, no "vin" key is sent.
                if (v.isValidVinField(context, v.vin)) {
                    vehicle.addProperty("vin", v.vin)
                } else if (v.isValidVinField(context, v.chassisNumber)) {
                    vehicle.addProperty("vin", v.chassisNumber)
                } else if (v.isValidVinField(context, v.bodyNumber)) {
                    vehicle.addProperty("vin", v.bodyNumber)
                }

                vehicle.addProperty("licensePlate", v.licensePlate)
                // Only spaces are removed, so "12 34 567890" becomes "1234567890". Other
                // whitespace stays.
                vehicle.addProperty(
                    "documentNumber",
                    v.documentNumber?.replace(" ".toRegex(), "")
                )

                vehicle.addProperty("documentType", v.documentType)

                vehicle.addProperty("documentDate", v.documentDate)

                val osagoHelper = OsagoHelper.getInstance(context)
                // The diagnostic card fields are sent when the stored helper state asks for them
                // or when the caller forces them with diag.
                if (osagoHelper.needDiagnosticCard() || diag) {
                    vehicle.addProperty("diagnosticCard", v.diagnosticCard)
                    vehicle.addProperty("diagnosticCardEndDate", v.diagnosticCardDate)
                    vehicle.addProperty("diagnosticCardStartDate", v.diagnosticCardStartDate)
                }
            }

            // The vehicle, owner, insurer and driver objects are added only to the body, never to
            // holder. None of their fields is part of the signature.
            osago.add("vehicle", vehicle)

            val multidrive = c.multidrive
            osago.addProperty("multidrive", multidrive)

            val owner = JsonObject()

            val o = c.owner

            if (exact) {
                addOwnerFields(owner, o, shortPayload)
                // When the owner is the insurer, the same JsonObject instance is placed under both
                // "insurer" and "owner". Any change made to it later would show up in both places.
                if (c.isOwnerInsure) {
                    osago.add("insurer", owner)
                } else {
                    val insurer = JsonObject()
                    addOwnerFields(insurer, c.insurer, shortPayload)
                    osago.add("insurer", insurer)
                }

            } else {
                owner.addProperty("city", o.cityUuid)
            }
            osago.add("owner", owner)

            // A multidrive value of 1 sends no "drivers" array at all. Any other value sends one
            // entry per driver, with the name and licence added only on exact requests.
            if (multidrive != 1) {
                val drivers = JsonArray()
                for (d in c.drivers) {
                    val driver = JsonObject()
                    driver.addProperty("birthdate", d.birthdate)
                    driver.addProperty("experienceDate", d.experienceDate)
                    if (exact) {
                        addManFields(driver, d)
                        driver.addProperty("license", d.license?.replace(" ".toRegex(), ""))
                    }
                    drivers.add(driver)
                }

                osago.add("drivers", drivers)
                // Both branches add kbm when the request is not exact, whatever the multidrive
                // value, and never when it is exact.
                if (!exact) {
                    addKbm(holder, osago)
                }
            } else {
                if (!exact) {
                    addKbm(holder, osago)
                }
            }
            // Stored in holder as a string, while the body carries the number.
            holder["multidrive"] = multidrive.toString()

            if (!shortPayload) {
                osago.addProperty("exact", c.exact)
                holder["exact"] = c.exact.toString()
            } else {
                val purposeCode = c.purposeCode
                osago.addProperty("purpose", purposeCode)
                holder["purpose"] = purposeCode

                val trailer = c.isUseTrailer
                // The boolean is sent as the string "1" or "0" and signed in the same form.
                val useTrailer = if (trailer) "1" else "0"
                osago.addProperty("useTrailer", useTrailer)
                holder["useTrailer"] = useTrailer

                val violations = c.isViolations
                val dtpCount = if (violations) "1" else "0"
                osago.addProperty("violations", dtpCount)
                holder["violations"] = dtpCount

                osago.addProperty("email", c.email)

                holder["email"] = c.email

                osago.addProperty("phone", c.phone)

                holder["phone"] = c.phone

                val companiesJ = JsonArray()
                // Company ids go into the body but not into holder, so the selected companies are
                // not covered by the key.
                for (s in companies!!) {
                    companiesJ.add(s)
                }
                osago.add("insuranceCompanies", companiesJ)
            }

            return osago
        } catch (e: Exception) {
            return null
        }

    }

    /**
     * Builds the prolongation body from the extension order stored in OsagoHelper. It adds only
     * what the order reports as missing: the plate when no number exists, diagnostic card fields
     * that are non-empty when an update is needed, and passport dates that are absent. Only email,
     * phone, order id and date are signed. An exception, such as a null companies set, returns
     * null.
     */
    private fun buildProlongationParams(
        context: Context,
        companies: HashSet<String>?,
        holder: LinkedHashMap<String, String?>
    ): JsonObject? {
        try {
            val o = OsagoHelper.getInstance(context).getExtensionOrder()
            val params = JsonObject()

            val extensionVehicle = JsonObject()
            if (!o.extensionInfo.existNumber) extensionVehicle.addProperty(
                "licensePlate",
                o.extensionInfo.vehicle.licensePlate
            )

            if (o.extensionInfo.vehicle.needUpdateDiagnosticCard) {
                if (!TextUtils2.isEmpty(o.extensionInfo.vehicle.diagnosticCard)) extensionVehicle.addProperty(
                    "diagnosticCard",
                    o.extensionInfo.vehicle.diagnosticCard
                )
                if (!TextUtils2.isEmpty(o.extensionInfo.vehicle.diagnosticCardDate)) extensionVehicle.addProperty(
                    "diagnosticCardEndDate",
                    o.extensionInfo.vehicle.diagnosticCardDate
                )
                if (!TextUtils2.isEmpty(o.extensionInfo.vehicle.diagnosticCardDateStart)) extensionVehicle.addProperty(
                    "diagnosticCardStartDate",
                    o.extensionInfo.vehicle.diagnosticCardDateStart
                )
            }

            params.add("vehicle", extensionVehicle)

            var needInsurer = false
            val insurer = JsonObject()
            // The insurer object is created for every call but is added to the body only when its
            // passport date is missing.
            if (!o.extensionInfo.existPassportInsurerDate) {
                needInsurer = true
                insurer.addProperty("passportDate", o.extensionInfo.insurer.passportDate)
                params.add("insurer", insurer)
            }

            // When the insurer is the owner, the owner reuses the insurer object, and only if that
            // object was needed. Otherwise the owner's own passport date is sent only when it is
            // missing.
            if (o.extensionInfo.isInsurerIsOwner) {
                if (needInsurer) params.add("owner", insurer)
            } else {
                if (!o.extensionInfo.existPassportOwnerDate) {
                    val owner = JsonObject()
                    owner.addProperty("passportDate", o.extensionInfo.owner.passportDate)
                    params.add("owner", owner)
                }
            }

            val email = o.extensionInfo.email
            params.addProperty("email", email)
            holder["email"] = email

            val phone = o.extensionInfo.phone
            params.addProperty("phone", phone)
            holder["phone"] = phone

            params.addProperty("id", o.orderID)
            holder["id"] = o.orderID

            val date = o.extensionInfo.date
            params.addProperty("date", date)
            holder["date"] = date

            val companiesJ = JsonArray()
            for (s in companies!!) {
                companiesJ.add(s)
            }
            params.add("insuranceCompanies", companiesJ)

            return params
        } catch (e: Exception) {
            return null
        }

    }

    /**
     * Unlike the offer builder, this has no try block and always returns a body. It always adds
     * kbm, and it always adds exact to both the body and holder.
     */
    private fun buildCalculationParams(
        c: CalculationRequest,
        h: LinkedHashMap<String, String?>
    ): JsonObject {
        val params = JsonObject()

        val vehicle = buildVehicleParams(c)
        params.add("vehicle", vehicle)

        val owner = JsonObject()
        val cityUuid = c.owner.cityUuid
        owner.addProperty("city", cityUuid)
        params.add("owner", owner)
        val multidrive = c.multidrive
        val d: JsonArray
        // The quick calculation sends only birthdate and experienceDate for each driver. A
        // multidrive value of 1 omits the array.
        if (multidrive != 1) {
            d = JsonArray()
            for (driver in c.drivers) {
                val obj = JsonObject()
                obj.addProperty("birthdate", driver.birthdate)
                obj.addProperty("experienceDate", driver.experienceDate)
                d.add(obj)
            }

            params.add("drivers", d)
            addKbm(h, params)
        } else {
            addKbm(h, params)
        }
        h["multidrive"] = multidrive.toString()
        params.addProperty("multidrive", multidrive)
        params.addProperty("exact", c.exact)
        h["exact"] = c.exact.toString()
        return params
    }

    /**
     * Writes the same fixed string to the body and to holder, so the value is signed along with
     * the other fields.
     */
    private fun addKbm(h: LinkedHashMap<String, String?>, params: JsonObject) {
        val kbm = "13"
        params.addProperty("kbm", kbm)
        h["kbm"] = kbm
    }

    /**
     * Power is passed through StringHelper.format before sending. Type and year are sent as they
     * are held on the vehicle.
     */
    private fun buildVehicleParams(c: CalculationRequest): JsonObject {
        val vehicle = JsonObject()
        vehicle.addProperty("type", c.vehicle.type)
        vehicle.addProperty("power", StringHelper.format(c.vehicle.power))
        vehicle.addProperty("year", c.vehicle.year)
        return vehicle
    }

    // Adds the random value, the optional short id, the signature of the collected values and the app info
    private fun addSignedParams(params: JsonObject, holder: LinkedHashMap<String, String?>, id: String?): JsonObject {
        // A new random value is drawn for each request. Because it enters holder before the key is
        // computed, it is part of the signature. A non-null id, even an empty one, is added as
        // shortId and signed. The app block is added after the key and is not signed. The same
        // params object is changed in place and returned.
        val r = RphApi.getRandomValue()
        holder["r"] = r
        params.addProperty("r", r)
        if (id != null) {
            params.addProperty("shortId", id)
            holder["shortId"] = id
        }
        val key2 = RphApi.calculateKey(holder)
        params.addProperty("key", key2)
        val app = JsonObject()
        app.addProperty("name", "android-penalty")
        app.addProperty("version", "7.5.2")
        params.add("app", app)
        return params
    }

    @Throws(JSONException::class)
    private fun addManFields(owner: JsonObject, man: Man) {
        // Null names are written as JSON null rather than left out.
        owner.addProperty("birthdate", man.birthdate)
        owner.addProperty("lastname", man.lastname)
        owner.addProperty("firstname", man.firstname)
        owner.addProperty("middlename", man.middlename)
    }

    @Throws(JSONException::class)
    private fun addOwnerFields(owner: JsonObject, o: Owner, shortPayload: Boolean) {
        addManFields(owner, o)
        owner.addProperty("passport", o.passport)
        owner.addProperty("passportDate", o.passportDate)
        owner.addProperty("city", o.cityUuid)

        if (shortPayload) {
            owner.addProperty("street", o.street)
            owner.addProperty("house", o.house)
            if (!TextUtils2.isEmpty(o.apartment)) {
                owner.addProperty("apartment", o.apartment)
            }
        }
    }

    private fun addVehicleBrandAndModel(params: JsonObject, v: Vehicle) {
        params.addProperty("brand", v.brand)
        params.addProperty("model", v.model)
    }

    /**
     * Looks up the company's own brand and model for this vehicle. If none is found, or the entry
     * reports needData, the vehicle's own brand and model are sent instead.
     */
    private fun addBrandAndModel(v: Vehicle, markName: String, params: JsonObject) {
        val osagoCompany = v.findOsagoAutoCompanyById(markName)
        if (osagoCompany != null) {
            if (osagoCompany.needData()) {
                addVehicleBrandAndModel(params, v)
            } else {
                params.addProperty("brand", osagoCompany.brand)
                params.addProperty("model", osagoCompany.model)
            }
        } else {
            addVehicleBrandAndModel(params, v)
        }
    }

    private fun createRetrofit(context: Context, timeoutSec: Int): Retrofit {
        // Both connect and read timeouts use timeoutSec. The write timeout is left at OkHttp's
        // default.
        val client = OkHttpClient.Builder()
            .connectTimeout(timeoutSec.toLong(), TimeUnit.SECONDS)
            .readTimeout(timeoutSec.toLong(), TimeUnit.SECONDS)
            .build()

        // The base URL ends with "/" so that the relative endpoint paths resolve under it, as
        // Retrofit requires.
        // On the fines server's host (the default) the setting's scheme and host, as RphApi gives them.
        val osagoURL = if (DomainHelper.getInstance(context).osagoRequest == RphApi.formatUrl(context, "%s")) RphApi.formatUrl(context, "https://%s/")
            else Formatter().format("https://%s/", DomainHelper.getInstance(context).osagoRequest).toString()

        return Retrofit.Builder()
            .baseUrl(osagoURL)
            .client(client)
            // Callbacks set live data: delivered on the main thread, also where Retrofit does not detect Android.
            .callbackExecutor(ContextCompat.getMainExecutor(context))
            .addConverterFactory(GsonConverterFactory.create(JsonConfig().setup().create()))
            .build()
    }

    /**
     * Each endpoint POSTs the JSON body to a path relative to the base URL. The answer is
     * converted with the app's Gson setup, except for the brand list, which stays a raw
     * ResponseBody.
     */
    interface OsagoRestApi {

        @POST("api/osago/v3/get-insurances-list.php")
        fun getInsurancesList(@Body data: JsonObject): Call<OsagoCompanyResponse>

        @POST("api/osago/v3/get-brands-list.php")
        fun getBrandsList(@Body data: JsonObject): Call<ResponseBody>


        @POST("api/osago/v3/get-models-list.php")
        fun getModelsList(@Body p: JsonObject): Call<ModelResponse>

        @POST("api/osago/v3/get-car-data.php")
        fun getCarData(@Body data: JsonObject): Call<TransportInfoResponse>

        @POST("api/osago/v3/search-city.php")
        fun getCity(@Body p: JsonObject): Call<CityResponse>

        @POST("api/osago/v3/get-payment-link.php")
        fun getPaymentLink(@Body p: JsonObject): Call<PaymentResponse>

        @POST("api/osago/v3/get-policy.php")
        fun getPolicy(@Body o: JsonObject): Call<ReceiptInfo>

        @POST("api/osago/v3/get-payments.php")
        fun getPayment(@Body p: JsonObject): Call<PaymentDocResponse>

        @POST("api/osago/v3/get-purposes.php")
        fun getPurposes(@Body data: JsonObject): Call<PurposeAnswer.PurposeResponse>

        @POST("api/osago/v3/get-data.php")
        fun getLastOfferDataResponse(@Body p: JsonObject): Call<OsagoExtensionResponse>

        /**
         * Although named getOffers, this posts to the create endpoint. Only fetchOffers calls it,
         * through the long-timeout client.
         */
        @POST("api/osago/v3/create.php")
        fun getOffers(@Body p: JsonObject): Call<OsagoOfferResponse>

        @POST("api/osago/v3/prolongation.php")
        fun getProlongationOffers(@Body p: JsonObject): Call<OsagoOfferResponse>

        /**
         * This is the quick calculation endpoint. Its body comes from buildCalculationParams.
         */
        @POST("api/osago/v3/calculate.php")
        fun getCalculation(@Body p: JsonObject): Call<FastCalculationResponse>

        @POST("api/osago/v3/send-policy.php")
        fun sendPolicy(@Body o: JsonObject): Call<ServerAnswer>

        @POST("api/osago/v3/save-insurance-end-date.php")
        fun saveInsuranceEndDate(@Body p: JsonObject): Call<ServerAnswer>

    }
}
