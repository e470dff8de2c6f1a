package common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import com.google.gson.Gson
import java.util.Calendar
import main.java.org.fenromex.ui.osago.ActivityOsagoAuto_
import main.java.org.fenromex.ui.osago.ActivityOsagoDriver_
import main.java.org.fenromex.ui.osago.ActivityOsagoOwner_
import main.java.org.fenromex.ui.osago.ActivityOsagoResultPage_
import main.java.org.fenromex.utils.osago.calculation.CalculationRequest
import main.java.org.fenromex.utils.osago.extension.ExtensionOrder
import retrofit2.Call

/**
 * Helper of the older native OSAGO calculator (screens in main.java.org.fenromex.ui.osago): holds the
 * one CalculationRequest that all steps edit, keeps it in its own preferences file, opens the steps
 * and answers the calculator's settings. Older files import it as common./o./util./shared.OsagoHelper.
 */
class OsagoHelper private constructor(context: Context) {

    private val appContext: Context = context.applicationContext
    private val preferences: SharedPreferences =
        appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Заявка на расчёт, общая для всех шагов */
    var request: CalculationRequest = readRequest()

    /** Номер текущего шага подробного расчёта */
    var step = 0
        private set

    /** Запущенный запрос расчёта, пока нет ответа; [cancel] его отменяет */
    var runningCall: Call<*>? = null

    private fun readRequest(): CalculationRequest {
        val json = preferences.getString(KEY_REQUEST, null)
        if (!StringHelper.isEmpty(json)) {
            try {
                return Gson().fromJson(json, CalculationRequest::class.java) ?: CalculationRequest()
            } catch (e: RuntimeException) {
                // A request saved by an incompatible version is dropped.
            }
        }
        return CalculationRequest()
    }

    fun getData(): CalculationRequest = request
    fun data(): CalculationRequest = request
    fun getOsagoData(): CalculationRequest = request
    fun getCalculationData(): CalculationRequest = request
    fun getCalculationRequest(): CalculationRequest = request
    fun currentRequest(): CalculationRequest = request
    fun buildRequest(): CalculationRequest = request

    fun prefs(): SharedPreferences = preferences

    /** Сохраняет заявку в настройки */
    fun save() {
        preferences.edit().putString(KEY_REQUEST, Gson().toJson(request)).apply()
    }

    fun saveCompanies() = save()

    fun cancel() {
        runningCall?.cancel()
        runningCall = null
    }

    fun isLoading(): Boolean = runningCall?.let { !it.isCanceled } ?: false

    fun isReady(): Boolean = !isLoading()

    fun setStep(step: Int) {
        this.step = step
    }

    /** Подробный расчёт начат: заявка точная */
    fun onFullCalculationStarted(context: Context) {
        request.exact = 1
        save()
    }

    fun hideDiagnosticCardIcon(): Boolean = preferences.getBoolean(KEY_HIDE_DIAGNOSTIC_ICON, false)

    fun needsDiagnosticCard(year: String?): Boolean = isDiagnosticCardNeeded(year)

    fun needDiagnosticCard(): Boolean = isDiagnosticCardNeeded(request.vehicle.year)

    /** Пользователь согласился считать без госномера (до перезапуска приложения) */
    var licensePlateConfirmed = false

    /** Пустой госномер нужно подтвердить, прежде чем идти дальше */
    fun shouldConfirmLicensePlate(licensePlate: CharSequence?): Boolean =
        StringHelper.isEmpty(licensePlate) && !licensePlateConfirmed

    /** Предупреждение на доп. данных показывается, когда госномера нет */
    fun needsNumberWarning(licensePlate: String?): Boolean = StringHelper.isEmpty(licensePlate)

    fun isInsapp(): Boolean = request.vehicle.findInsappAutoCompany() != null

    /** "all" показывает и компанию-партнёра, иначе только остальные */
    fun getCompaniesMode(): String = preferences.getString(KEY_COMPANIES_MODE, "") ?: ""

    fun showMode(): String = getCompaniesMode()

    fun isCompaniesHidden(): Boolean = preferences.getBoolean(KEY_COMPANIES_HIDDEN, false)

    fun getExtensionOrder(): ExtensionOrder {
        val json = preferences.getString(KEY_EXTENSION_ORDER, null)
        if (!StringHelper.isEmpty(json)) {
            try {
                return Gson().fromJson(json, ExtensionOrder::class.java) ?: ExtensionOrder()
            } catch (e: RuntimeException) {
                // An unreadable order starts over.
            }
        }
        return ExtensionOrder()
    }

    /** Запоминает шаг и открывает его экран */
    fun openStep(activity: Activity, step: CalculationRequest.RequestStep) {
        request.requestStep = step
        save()
        val target = when (step) {
            CalculationRequest.RequestStep.Auto -> ActivityOsagoAuto_::class.java
            CalculationRequest.RequestStep.Owner -> ActivityOsagoOwner_::class.java
            CalculationRequest.RequestStep.Driver -> ActivityOsagoDriver_::class.java
            CalculationRequest.RequestStep.Final -> ActivityOsagoResultPage_::class.java
        }
        activity.startActivity(Intent(activity, target))
    }

    fun goToStep(activity: Activity, step: CalculationRequest.RequestStep) = openStep(activity, step)

    /** Переводит заявку быстрого расчёта в подробный и открывает его первый шаг */
    fun openFullCalculation(activity: Activity, calculationRequest: CalculationRequest) {
        request = calculationRequest
        request.exact = 1
        openStep(activity, CalculationRequest.RequestStep.Auto)
    }

    companion object {
        private const val PREFS_NAME = "osago_calculator"
        private const val KEY_REQUEST = "osago_calculation_request"
        private const val KEY_EXTENSION_ORDER = "osago_extension_order"
        private const val KEY_COMPANIES_MODE = "osago_companies_mode"
        private const val KEY_COMPANIES_HIDDEN = "osago_companies_hidden"
        private const val KEY_HIDE_DIAGNOSTIC_ICON = "osago_hide_diagnostic_card_icon"

        /** Возраст авто в годах, начиная с которого нужна диагностическая карта */
        private const val DIAGNOSTIC_CARD_AGE = 4

        @JvmStatic
        lateinit var instance: OsagoHelper
            private set

        /** Экран восстановлен из сохранённого состояния и ещё не показан */
        @JvmStatic
        var restored = false
            private set

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): OsagoHelper {
            if (!this::instance.isInitialized) {
                instance = OsagoHelper(context)
            }
            return instance
        }

        @JvmStatic
        fun get(context: Context): OsagoHelper = getInstance(context)

        @JvmStatic
        fun getPrefs(context: Context): SharedPreferences = getInstance(context).prefs()

        @JvmStatic
        fun getPreferences(context: Context): SharedPreferences = getPrefs(context)

        /** Сохраняет заявку; с reset начинает новую */
        @JvmStatic
        fun saveRequest(context: Context, reset: Boolean) {
            val helper = getInstance(context)
            if (reset) helper.request = CalculationRequest()
            helper.save()
        }

        /**
         * Диагностическая карта нужна авто старше [DIAGNOSTIC_CARD_AGE] лет; неизвестный год её не
         * требует.
         */
        @JvmStatic
        fun isDiagnosticCardNeeded(year: String?): Boolean {
            val y = year?.trim()?.toIntOrNull() ?: return false
            return Calendar.getInstance().get(Calendar.YEAR) - y >= DIAGNOSTIC_CARD_AGE
        }

        @JvmStatic
        fun setRestored(activity: Activity, restored: Boolean) {
            this.restored = restored
        }

        @JvmStatic
        fun checkRestoredState(activity: Activity, restored: Boolean) = setRestored(activity, restored)
    }
}
