/*
 * Keeps the app's OSAGO state in one process-wide object backed by two shared-preference files:
 * the last calculation request, pending and failed application ids, registration-certificate (STS)
 * success and error sets, downloaded payment documents, and STS-to-policy-date pairs. Construction
 * loads all of these, moves a pending own-policy pair into the dates store, then sends every known
 * pair to the server on background coroutines that a mutex runs one at a time. Mutators change the
 * in-memory copy first and then write it back with apply(). Companion functions hand out the
 * single instance, pick the provider, judge whether a diagnostic card is needed and decide when to
 * open the prolongation screen.
 */
package org.fenromex.utils.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.Calendar
import java.util.HashMap
import java.util.HashSet
import kotlin.math.abs
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.fenromex.MyApplication
import org.fenromex.R
import org.fenromex.data.MyFinesUserData
import org.fenromex.data.items.ServerAnswer
import main.java.org.fenromex.utils.osago.calculation.CalculationRequest
import org.fenromex.data.items.osago.doc.PaymentDoc
import main.java.org.fenromex.utils.osago.extension.ExtensionOrder
import main.java.org.fenromex.utils.osago.extension.ExtensionInfo
import retrofit2.Call
import org.fenromex.ui.activity.osago.ActivityOsagoProlongation
import org.fenromex.ui.activity.AnimationActivity
import main.java.org.fenromex.ui.osago.ActivityOsagoAuto_
import main.java.org.fenromex.ui.osago.ActivityOsagoDriver_
import main.java.org.fenromex.ui.osago.ActivityOsagoOwner_
import main.java.org.fenromex.ui.osago.ActivityOsagoResultPage_
import org.fenromex.utils.rest.FinesApiRetrofit
import main.java.org.fenromex.utils.osago.OsagoRetrofit
import org.fenromex.utils.rest.RphApi
import app.core.ArticleStorage as AnalyticsHelper
import app.core.AppDispatchers
import app.core.ImageUtils as AppUtils
import app.core.FinesHelper
import app.core.SharingDataStore
import app.core.StringUtils

/**
 * The constructor is private, so instances come only from initInstance or getInstanceOf;
 * appContext is nullable in type but must not be null, because init dereferences it with !!.
 */
class OsagoHelper private constructor(appContext: Context?) {
    /**
     * The "Osago" file, holding every key this class uses except the per-STS dates.
     */
    private val prefs: SharedPreferences
    /**
     * The "OsagoDates" file, with one entry per STS: the STS is the key and the policy date string
     * is the value.
     */
    private val datesPrefs: SharedPreferences

    /**
     * Ids of pending applications; moveApplicationToFail moves an id from here into
     * failedApplicationIds and persists both sets.
     */
    private var applicationIds: HashSet<String>

    var failedApplicationIds: HashSet<String>

    /**
     * STS numbers whose server lookup succeeded, persisted under
     * "osago_info_sts_from_server_success"; stsErrorSet below is the failure counterpart.
     */
    var stsSuccessSet: HashSet<String>

    var stsErrorSet: HashSet<String>

    private var lastCalculation: CalculationRequest = CalculationRequest()
    private var lastSource: String? = "Неизвестно"
    private var paymentDocs: HashSet<PaymentDoc> = HashSet()
    /**
     * In-memory STS-to-date map, filled from datesPrefs and by addSuccessfulSts;
     * subscrubeOsagoStsToPush sends only STS numbers present here.
     */
    private val stsDates = HashMap<String, String>()
    /**
     * SupervisorJob keeps one failed subscription coroutine from cancelling its siblings in this
     * scope.
     */
    val scope = CoroutineScope(AppDispatchers.backgroundDispatcher + SupervisorJob())
    /**
     * Serialises subscription requests, so at most one is in flight at a time.
     */
    private val mutex = Mutex()
    /**
     * Hash of lastCalculation as of its last save; saveCalculationIfChanged compares against it.
     */
    private var lastCalculationHash: Int = 0

    /**
     * Set by callers to force the next saveCalculationIfChanged to write even when the hash is
     * unchanged; that method clears it.
     */
    var changed = false

    init {
        // prefs must be assigned first, because readFromPreferences reads it on the next line.
        prefs = getPrefs(appContext!!)
        readFromPreferences()
        applicationIds = HashSet<String>(prefs.getStringSet("osago_application_id_set", HashSet()))
        failedApplicationIds =
            HashSet<String>(prefs.getStringSet("osago_application_id_fail_set", HashSet()))

        stsSuccessSet =
            HashSet<String>(prefs.getStringSet("osago_info_sts_from_server_success", HashSet()))
        stsErrorSet =
            HashSet<String>(prefs.getStringSet("osago_info_sts_from_server_error", HashSet()))

        // The loaded request counts as already saved, so saveCalculationIfChanged returns false
        // until the request changes or changed is set.
        lastCalculationHash = lastCalculation.hashCode()
        lastSource = prefs.getString("osago_last_source", "Неизвестно")
        // This old key is only ever removed here, never read.
        if (prefs.contains("osago_last_info")) {
            prefs.edit().remove("osago_last_info").apply()
        }
        readSaveOsagoPolices()
        datesPrefs = appContext.getSharedPreferences("OsagoDates", Context.MODE_PRIVATE)
        // Only String values are copied into stsDates; entries of any other type are skipped.
        for ((sts, date) in datesPrefs.all) {
            if (date != null && date is String) {
                stsDates[sts] = date
            }
        }
        // A pending own-policy pair is consumed here: it is blanked in prefs and moved into the
        // dates store, so the subscription below sends it along with the others.
        val sts = prefs.getString("osago_own_policy_sts", "")
        val date = prefs.getString("osago_own_policy_date", "")
        if (!StringUtils.isEmpty(sts) && !StringUtils.isEmpty(date)) {
            prefs.edit().putString("osago_own_policy_sts", "").putString("osago_own_policy_date", "")
                .apply()
            stsDates[sts!!] = date!!
            datesPrefs.edit().putString(sts, date).apply()
        }
        // Runs last so stsDates already includes the migrated pair; each pair gets index -1, so no
        // saved car is updated from these calls.
        subscribeAllStsToPush(appContext)

    }

    /**
     * Removes only the persisted entry, so the pair is not sent again on the next start; the
     * in-memory stsDates map keeps it for this process.
     */
    private fun removeStsDate(sts: String?) {
        sts?.let {
            datesPrefs.edit().remove(it).apply()

        }
    }

    /**
     * Sends the own-policy pair only when both values are set. Example: a fines document of type
     * "2" with the same number and an empty OSAGO date passes its index, so a successful
     * subscription writes the date into that car; if that document already has a date, nothing is
     * sent; if no such document exists, -1 is passed.
     */
    fun addOwnPolicyIfNeeded(context: Context) {
        val sts = prefs.getString("osago_own_policy_sts", "")
        val date = prefs.getString("osago_own_policy_date", "")
        if (!StringUtils.isEmpty(date) && !StringUtils.isEmpty(sts)) {
            val helper = FinesHelper.getInstance(context)
            // -1: no such document among fines, -2: its policy date is already known
            var existInFines = -1

            if (helper.getFinesHolder()?.value != null) {
                for (d in helper.getFinesHolder().value!!) {
                    if (d.getType() == "2" && sts == d.getNumber()) {
                        existInFines = if (StringUtils.isEmpty(d.getOsagoDate())) d.getIndex() else -2
                        break
                    }
                }
            }
            if (existInFines != -2) {
                subscrubeOsagoStsToPush(context, sts, date, existInFines, "Добавление Полиса")
            }
        }
    }

    fun setLastSource(source: String?) {
        lastSource = source
        prefs.edit().putString("osago_last_source", source).apply()
    }

    private fun subscribeAllStsToPush(context: Context) {
        for ((sts, date) in stsDates) {
            subscrubeOsagoStsToPush(context, sts, date, -1, "Сервер")
        }
    }

    /**
     * Launches a coroutine and returns at once. An STS that is not a key of stsDates does nothing;
     * a null sts is never stored there. On success with index -1 only the analytics log and the
     * date removal happen.
     */
    fun subscrubeOsagoStsToPush(
        context: Context,
        sts: String?,
        dateOsago: String?,
        index: Int,
        code: String
    ) {
        scope.launch {
            mutex.withLock {
                if (stsDates.containsKey(sts)) {
                    try {
                        var clientId = AppUtils.getClientId(context)
                        // Only an exactly empty id triggers fetching and registering a new one; if
                        // the new id is still empty, the request is skipped without any log.
                        if (clientId == "") {
                            clientId = RphApi.getNewClientId(context)
                            FinesApiRetrofit.registerClientId(context, clientId, true)
                        }
                        if (!StringUtils.isEmpty(clientId)) {
                            val call = OsagoRetrofit.saveInsuranceEndDate2(
                                context,
                                sts,
                                dateOsago,
                                clientId
                            )
                            // execute() blocks the background thread while the mutex is held, so
                            // queued subscriptions wait for this response.
                            val t = call.execute()
                            if (t.isSuccessful && t.body() != null) {
                                val serverAnswer = t.body() as ServerAnswer?
                                if (AppUtils.isSuccessStatus(serverAnswer!!.getStatus())) {
                                    if (index != -1) {
                                        // The car at this index gets the policy date, and its
                                        // OSAGO prompt is hidden.
                                        MyFinesUserData.updateCarOsagoDate(context, dateOsago, index)
                                        MyFinesUserData.setCarOsagoShow(context, false, index)
                                    }
                                    AnalyticsHelper.logOsagoSubscribeSuccess(code)
                                    // Dropping the persisted date means a restart will not resend
                                    // a pair the server has accepted.
                                    removeStsDate(sts)
                                } else {
                                    val error_code = serverAnswer.getError_code()
                                    val error_text = serverAnswer.getError_text()

                                    showErrorMessage(
                                        context,
                                        error_code,
                                        error_text,
                                        code
                                    )


                                }


                            } else {
                                // -11 marks an HTTP failure or an empty body, as opposed to a
                                // server-side error status.
                                showErrorMessage(
                                    context,
                                    -11,
                                    context.getString(R.string.NetworkMistakeTitle),
                                    code
                                )
                            }
                        }
                    } catch (e: Throwable) {
                        // -10 covers any throwable from the client-id lookup, registration, the
                        // request or reading its body.
                        showErrorMessage(
                            context,
                            -10,
                            context.getString(R.string.NetworkMistakeTitleNetFull),
                            code
                        )


                    }
                }
            }
        }
    }

    /**
     * Only logs the failure to analytics and shows nothing; an empty message is replaced by the
     * Common_Unknown string.
     */
    private fun showErrorMessage(
        appContext: Context,
        results: Int,
        message: String?,
        currentActionInner: String
    ) {

        AnalyticsHelper.logOsagoSubscribeError(
            currentActionInner,
            results,
            if (StringUtils.isEmpty(message)) appContext.getString(R.string.Common_Unknown) else message
        )
    }


    /**
     * Note the argument order, date first. The pair also goes under the own-policy keys that
     * addOwnPolicyIfNeeded reads, and into the dates store.
     */
    fun addStsWithDate(date: String, sts: String) {
        addSuccessfulSts(sts, date)
        // the own policy's pair, which addOwnPolicyIfNeeded reads to give the saved car its date
        prefs.edit().putString("osago_own_policy_sts", sts).putString("osago_own_policy_date", date).apply()
    }

    fun saveCalculationCheck(type: Int) {
        // The timestamp is what isCheckTimeExpired measures against, and the type is what
        // getLastCheckType returns.
        prefs.edit()
            .putLong("last_check_time_calculation", System.currentTimeMillis())
            .putInt("last_check_osago_type", type)
            .apply()
    }

    fun setLastCheckType(type: Int) {
        prefs.edit()
            .putInt("last_check_osago_type", type)
            .apply()
    }

    fun saveDownloadedPolices() {
        val gson = Gson()
        // The whole set is serialised and rewritten on every call.
        val json = gson.toJson(paymentDocs)
        prefs.edit().putString("osago_download_polices", json).apply()
    }

    fun writeToPreferencesLastCalc() {
        val gson = Gson()
        val type = object : TypeToken<CalculationRequest?>() {}.type
        // Writes unconditionally; saveCalculationIfChanged is the path that skips unchanged
        // requests and keeps lastCalculationHash current.
        val json = gson.toJson(lastCalculation, type)
        prefs.edit().putString("osago_last_check", json).apply()
    }

    fun moveApplicationToFail(appId: String?) {
        // A null or empty id is ignored. Both sets are written in one edit, and the id is added to
        // the failed set even if it was not pending.
        if (!StringUtils.isEmpty(appId)) {
            applicationIds.remove(appId)
            failedApplicationIds.add(appId!!)
            prefs.edit().putStringSet("osago_application_id_set", applicationIds)
                .putStringSet("osago_application_id_fail_set", failedApplicationIds).apply()
        }
    }

    /**
     * A null sts does nothing. The date is stored in memory and on disk only when it is non-empty;
     * nothing is sent to the server here.
     */
    fun addSuccessfulSts(sts: String?, date: String?) {
        sts?.let {
            stsSuccessSet.add(it)
            prefs.edit().putStringSet("osago_info_sts_from_server_success", stsSuccessSet).apply()
            if (!StringUtils.isEmpty(date)) {
                stsDates[sts] = date!!
                datesPrefs.edit().putString(sts, date).apply()
            }
        }
    }

    fun addErrorSts(sts: String) {
        stsErrorSet.add(sts)
        prefs.edit().putStringSet("osago_info_sts_from_server_error", stsErrorSet).apply()
    }

    fun addPaymentDoc(paymentDoc: PaymentDoc) {
        paymentDocs.add(paymentDoc)
        // Every added document triggers a full rewrite of the set.
        saveDownloadedPolices()
    }

    /**
     * Example: after loading, the hash is H. An edit that changes the hash to H2 writes the
     * request, stores H2 and returns true; an immediate second call returns false; setting changed
     * = true forces one more write.
     */
    fun saveCalculationIfChanged(): Boolean {
        val currentCalculationHash: Int = lastCalculation.hashCode()
        if (currentCalculationHash == lastCalculationHash && !changed) {
            return false
        }
        lastCalculationHash = currentCalculationHash
        writeToPreferencesLastCalc()
        changed = false
        return true
    }

    fun resetLastCalc() {
        // The fresh request is persisted only if its hash differs from the stored one or changed
        // is set.
        lastCalculation = CalculationRequest()
        saveCalculationIfChanged()
    }

    fun getApplicationIds(): HashSet<String> {
        // Returns the live set; edits made through it are not written to prefs.
        return applicationIds
    }

    fun getLastCalc(): CalculationRequest {
        return lastCalculation
    }

    fun getLastSource(): String? {
        return lastSource
    }

    fun getLastProviderFromServer(): String? {
        return prefs.getString("osago_last_provider_from_server", "")
    }

    fun getPaymentDocs(): HashSet<PaymentDoc> {
        return paymentDocs
    }

    fun getPrefs(): SharedPreferences? {
        return prefs
    }

    /** The running calculation request of the older calculator, until its answer; cancelCalculation cancels it */
    var runningCall: Call<*>? = null

    /** Keeps the order's data as the server holds it and the insurers that may prolong it */
    fun saveExtensionInfo(extensionInfo: ExtensionInfo, insuranceCompanies: HashMap<String, String>) {
        // Reads the saved order, replaces two fields and writes the whole order back, so the other
        // fields, such as its id, are kept.
        val order = getExtensionOrder()
        order.extensionInfo = extensionInfo
        order.insuranceCompanies = insuranceCompanies
        prefs.edit().putString("osago_extension_order", Gson().toJson(order)).apply()
    }

    /** Step counter of the detailed calculation */
    private var step = 0

    fun setStep(step: Int) {
        this.step = step
    }

    /** The user agreed to calculate without a licence plate (until the app restarts) */
    var licensePlateConfirmed = false

    /** An empty plate is to be confirmed before going on */
    fun shouldConfirmLicensePlate(licensePlate: CharSequence?): Boolean =
        StringUtils.isEmpty(licensePlate) && !licensePlateConfirmed

    /** The extra data step warns when the car has no plate */
    fun needsNumberWarning(licensePlate: String?): Boolean = StringUtils.isEmpty(licensePlate)

    /** Cancels the running calculation request */
    fun cancel() {
        // Clearing the field after cancelling makes isLoading false at once.
        runningCall?.cancel()
        runningCall = null
    }

    /**
     * True only while a call is set and not cancelled; a finished call left in runningCall still
     * counts as loading.
     */
    fun isLoading(): Boolean = runningCall?.let { !it.isCanceled } ?: false

    fun isReady(): Boolean = !isLoading()

    /** The detailed calculation has begun: the request is exact */
    fun onFullCalculationStarted(context: Context) {
        // exact = 1 marks the request as detailed; the change is saved at once if it alters the
        // hash.
        lastCalculation.exact = 1
        saveCalculationIfChanged()
    }

    fun hideDiagnosticCardIcon(): Boolean = prefs.getBoolean("osago_hide_diagnostic_card_icon", false)

    fun isCompaniesHidden(): Boolean = prefs.getBoolean("osago_companies_hidden", false)

    /** The car is checked with the insurance partner too */
    fun isInsapp(): Boolean = lastCalculation.vehicle.findInsappAutoCompany() != null

    /** Remembers the step in the request and opens its screen */
    fun openStep(activity: Activity, step: CalculationRequest.RequestStep) {
        // The step is stored and saved before the screen opens, so a reopened calculation resumes
        // there.
        lastCalculation.requestStep = step
        saveCalculationIfChanged()
        // The when must cover every RequestStep, so a new step needs its screen added here.
        val target = when (step) {
            CalculationRequest.RequestStep.Auto -> ActivityOsagoAuto_::class.java
            CalculationRequest.RequestStep.Owner -> ActivityOsagoOwner_::class.java
            CalculationRequest.RequestStep.Driver -> ActivityOsagoDriver_::class.java
            CalculationRequest.RequestStep.Final -> ActivityOsagoResultPage_::class.java
        }
        activity.startActivity(Intent(activity, target))
    }

    /** A new calculation is asked for: the running one is dropped and the step opened */
    fun requestCalculation(activity: Activity, step: CalculationRequest.RequestStep) {
        // The running call is dropped first, so its answer cannot be taken for the new request.
        cancel()
        openStep(activity, step)
    }

    /** Turns the quick calculation's request into the detailed one and opens its first step */
    fun openFullCalculation(activity: Activity, calculationRequest: CalculationRequest) {
        // The passed request replaces the current one; openStep's saveCalculationIfChanged then
        // persists it if the hash changed or changed is set.
        lastCalculation = calculationRequest
        lastCalculation.exact = 1
        openStep(activity, CalculationRequest.RequestStep.Auto)
    }

    /** The calculation's car is old enough to need a diagnostic card */
    fun needDiagnosticCard(): Boolean = isDiagnosticCardNeeded(lastCalculation.vehicle.year)

    /** "all" shows the insurance partner among the companies too, else only the others */
    fun showMode(): String = prefs.getString("osago_companies_mode", "") ?: ""

    /** The order being prolonged (its id and the data the server holds), as saved */
    fun getExtensionOrder(): ExtensionOrder {
        val json = prefs.getString("osago_extension_order", null)
        if (!StringUtils.isEmpty(json)) {
            try {
                // Gson returns null for a JSON "null", which also yields a fresh order.
                return Gson().fromJson(json, ExtensionOrder::class.java) ?: ExtensionOrder()
            } catch (e: RuntimeException) {
                // An unreadable order starts over.
            }
        }
        return ExtensionOrder()
    }

    fun isStsSuccess(sts: String): Boolean {
        return stsSuccessSet.contains(sts)
    }

    fun isStsError(sts: String): Boolean {
        return stsErrorSet.contains(sts)
    }

    fun readFromPreferences() {
        // An empty stored string makes Gson return null, so the elvis below gives a fresh request.
        val json = prefs.getString("osago_last_check", "")
        val gson = Gson()
        val type = object : TypeToken<CalculationRequest?>() {}.type
        lastCalculation = try {
            gson.fromJson<Any>(json, type) as CalculationRequest? ?: CalculationRequest()
        } catch (e: Exception) {
            // Unreadable JSON is blanked in prefs so it does not fail on the next start, and a
            // fresh request is used.
            prefs.edit().putString("osago_last_check", "").apply()
            CalculationRequest()
        }
    }

    fun readSaveOsagoPolices() {
        val gsonPaymentDocs = Gson()
        val setType = object : TypeToken<HashSet<PaymentDoc?>?>() {}.type
        paymentDocs = try {
            val jsonPaymentDocs = prefs.getString("osago_download_polices", "")
            gsonPaymentDocs.fromJson(jsonPaymentDocs, setType)
        } catch (e: Exception) {
            HashSet<PaymentDoc>()
        }
    }

    /**
     * Finds the first document whose photoName equals fileName, removes it from the set and
     * deletes its file, then returns the removed object. A null or empty name, or no match,
     * returns null.
     */
    fun takePaymentDoc(fileName: String?): PaymentDoc? {
        if (!StringUtils.isEmpty(fileName)) {
            for (tmpPaymentDoc in paymentDocs) {
                if (fileName == tmpPaymentDoc.photoName) {
                    deletePaymentDoc(tmpPaymentDoc)
                    return tmpPaymentDoc
                }
            }
        }
        return null
    }

    /**
     * photoName is treated as a file path; the set is saved before the file is deleted.
     */
    private fun deletePaymentDoc(d: PaymentDoc) {
        paymentDocs.remove(d)
        saveDownloadedPolices()
        if (!StringUtils.isEmpty(d.photoName)) {
            val f = File(d.photoName!!)
            if (f.exists()) {
                f.delete()
            }
        }
    }

    companion object {
        private var instance: OsagoHelper? = null


        @Synchronized
        fun initInstance(appContext: Context?) {
            if (instance == null) {

                instance = OsagoHelper(appContext)
            }
        }


        /** Sets the screen's restored flag: true after a recreation, false once it has started */
        @JvmStatic
        fun setRestored(activity: Activity, restored: Boolean) {
            (activity as? AnimationActivity)?.restored = restored
        }

        /** Age of a car in years from which it needs a diagnostic card */
        private const val DIAGNOSTIC_CARD_AGE = 4

        /** A car of this year needs a diagnostic card; an unknown year needs none */
        @JvmStatic
        fun isDiagnosticCardNeeded(year: String?): Boolean {
            // The year is trimmed and parsed, and a non-numeric or null year gives false. Example:
            // a car four years older than the current calendar year needs a card; one three years
            // older does not.
            val y = year?.trim()?.toIntOrNull() ?: return false
            return Calendar.getInstance().get(Calendar.YEAR) - y >= DIAGNOSTIC_CARD_AGE
        }

        fun getLastCheckType(context: Context): Int {
            // Defaults to 1, the only type for which checkProlongation opens the prolongation
            // screen.
            return getPrefs(context).getInt("last_check_osago_type", 1)

        }

        fun getPrefs(context: Context): SharedPreferences {
            return context.getSharedPreferences("Osago", Context.MODE_PRIVATE)
        }

        /**
         * Example: an empty value becomes "sravni". On "both", the first call picks "sravni" or
         * "agent_app" at random and clears the random flag, so later calls reuse the stored
         * provider. Any other value sets the flag again, so a later switch back to "both" draws
         * anew.
         */
        @JvmStatic
        fun chooseProvider(context: Context) {
            val prefs = getPrefs(context)
            var current: String? =
                SharingDataStore(context).getDetails()
            if (StringUtils.isEmpty(current)) {
                current = "sravni"
            }
            if (current == "both") {

                if (prefs.getBoolean("osago_provider_random", true)) {
                    val r = Random.nextInt(2)
                    if (r == 0) {
                        current = "sravni"
                    } else {
                        current = "agent_app"
                    }
                    prefs.edit().putBoolean("osago_provider_random", false).apply()

                } else {
                    current = prefs.getString("osago_last_provider_from_server", "")
                    if (StringUtils.isEmpty(current)) {
                        current = "sravni"
                    }
                }
            } else {
                prefs.edit().putBoolean("osago_provider_random", true).apply()
            }
            // The stored provider is written only when it differs.
            if (prefs.getString("osago_last_provider_from_server", "") != current) {
                prefs.edit().putString("osago_last_provider_from_server", current).apply()

            }
        }

        /** Same as [getInstanceOf]: the name most callers use. */
        @JvmStatic
        fun getInstance(context: Context?): OsagoHelper = getInstanceOf(context)

        @JvmStatic
        fun getInstanceOf(context: Context?):
                OsagoHelper {
            // Unsynchronised fast path; initInstance checks again under its lock.
            if (instance == null) {
                initInstance(context)
            }
            return instance!!
        }

        fun getProvider(context: Context): String? {
            val prefs = getPrefs(context)
            // An empty setting becomes "server" and is stored, so later reads return it directly.
            var prov = prefs.getString("osago_provider_setting", "")
            if (StringUtils.isEmpty(prov)) {
                prov = "server"
                prefs.edit().putString("osago_provider_setting", prov).apply()
            }

            return prov
        }

        // at most one automatic check per hour
        private fun isCheckTimeExpired(c: Context): Boolean {
            val time = System.currentTimeMillis()
            val lastCheckTime = getPrefs(c)
                .getLong("last_check_time_calculation", 0)
            // 3,600,000 ms. abs() makes a clock set backwards by an hour or more also count as
            // expired. Example: a check saved 30 minutes ago gives false.
            return abs(time - lastCheckTime) >= 60 * 60 * 1000
        }

        private fun startActivityWithFlags(
            i: Intent,
            needCloseWithAnimAfter: Boolean,
            activity: Activity
        ) {
            // CLEAR_TOP reuses an existing instance of the target screen and finishes the screens
            // above it.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            if (needCloseWithAnimAfter) {
                // Exit code 3 is passed only when the caller wants the closing animation.
                i.putExtra("animation_exit_code", 3)
            }
            activity.startActivity(i)
        }

        fun startProlongation(activity: Activity, needCloseWithAnimAfter: Boolean) {
            val intent = ActivityOsagoProlongation.createIntent(activity)
            startActivityWithFlags(intent, needCloseWithAnimAfter, activity)
        }

        fun checkProlongation(activity: Activity, checkFines: Boolean) {
            var hasFines = false
            if (checkFines) {
                // Unpaid fines are looked up only when checkFines is true; otherwise they never
                // trigger the screen.
                hasFines = (activity.application as MyApplication).hasUnpaidFines()
            }
            val mySharedData = SharingDataStore(activity)
            val endDate = mySharedData.getOsagoEndDate()
            // endDate > 0 means a policy end date is known. This method does not record a check
            // itself, so the hour is counted from the last saveCalculationCheck.
            if (endDate > 0 && isCheckTimeExpired(activity)) {
                if (hasFines || (activity.application as MyApplication).isOsagoExpiring(endDate)) {
                    // Unpaid fines or an expiring policy are not enough: the stored check type
                    // must also be 1.
                    if (getLastCheckType(activity) == 1) {
                        startProlongation(activity, true)
                    }

                }
            }
        }
    }
}
