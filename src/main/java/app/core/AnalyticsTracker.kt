/*
 * Gates AppMetrica reporting behind two flags: init activates the SDK and sets isActivated only
 * when given an id, setEnabled sets enabled, and reportEvent sends only when both hold.
 * markSessionStart and checkNewSession time sessions with a clock based on System.nanoTime and
 * report a launch once more than 30 minutes have passed. reportRetention stores the first-install
 * time and the last reported day count in the "Analytics" preferences, so each new day is reported
 * once.
 */
package app.core

import android.app.Application
import android.content.Context

import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Duration
import org.obnevik.analytics_lib.ABTest

object AnalyticsTracker {

    /**
     * Assigned only in init, but checkNewSession reads it, so calling that method before init
     * throws UninitializedPropertyAccessException.
     */
    lateinit var logger: AppLogger
        private set

    /** Static flag shows that AppMetrica successfully activated, but it can not show that it is enabled or not.
     */
    var isActivated: Boolean = false
        private set

    /** Flag shows if AppMetrica analytics is enabled. If false then no events are reported.
     */
    private var enabled: Boolean = false

    private fun uptimeMillis(): Long = System.nanoTime() / 1_000_000

    private var sessionStartMillis: Long = 0

    /** If [appMetricaId] == null, AppMetrica is not activated.
     */
    fun init(app: Application, logger: AppLogger, appMetricaId: String?) {
        val context: Context = app.applicationContext

        if (appMetricaId != null) {
            val config = AppMetricaConfig.newConfigBuilder(appMetricaId)
            AppMetrica.activate(context, config.build())

            // Автоматическое отслеживание активности.
            AppMetrica.enableActivityAutoTracking(app)

            isActivated = true
        }

        AnalyticsTracker.logger = logger

        AppInfo.init(context)
    }


    /**
     * Устанавливает, следует ли отправлять аналитику
     */
    fun setEnabled(isEnabled: Boolean) {
        if (isEnabled) {
            ABTest.reportVariation()
        }
        enabled = isEnabled
    }

    /** Отправляет событие [eventName] на сервер аналитики AppMetrica.
     */
    fun reportEvent(eventName: String, map: HashMap<String, *>? = HashMap<String, Any>()) {
        // A null map uses the overload without attributes, while the default empty map still goes
        // through the attribute overload.
        if (enabled && isActivated) {
            if (map == null)
                AppMetrica.reportEvent(eventName)
            else
                AppMetrica.reportEvent(eventName, map)
        }
    }

    fun reportStartEvent() {
        reportEvent("Запуск")
    }

    fun reportAppLaunch() {
        reportStartEvent()
    }

    fun markSessionStart() {
        sessionStartMillis = uptimeMillis()
    }

    /** Returns: True if the session was new. */
    fun checkNewSession(): Boolean {
        val interval = uptimeMillis() - sessionStartMillis
        // 1_800_000 ms is 30 minutes. For example, a start at 1_000_000 and a check at 2_900_000
        // give an interval of 1_900_000, which counts as a new session.
        val newSession: Boolean = interval > 1_800_000L
                || uptimeMillis() <= 1_800_000L
        if (newSession) {
            reportAppLaunch()
            logger.logWarning("AppAnalyticsSession",
                "New session, time interval = " + interval / 1000)
        }
        return newSession
    }

    fun reportRetention(context: Context) {
        if (!enabled) return

        val now = DateTime.now(DateTimeZone.UTC).millis
        val prefs = context.getSharedPreferences("Analytics", Context.MODE_PRIVATE)
        val firstInstall = prefs.getLong("firstInstallTime", 0)
        if (firstInstall == 0L) {
            prefs.edit().putLong("firstInstallTime", now).apply()
        }
        // Counts whole days elapsed, so 49 hours after the first install gives 2.
        val days = (if (firstInstall == 0L) 0L else Duration(firstInstall, now).standardDays)
        val lastResumeDay = prefs.getLong("lastResumeDay", 0)
        // The first run always reports day 0. After that, only a day count above the stored one is
        // reported.
        if (firstInstall == 0L || days > lastResumeDay) {
            prefs.edit().putLong("lastResumeDay", days).apply()
            reportStartEvent()

            // After day 29, only the start event is sent.
            if (days <= 29) {
                reportEvent("Ret D$days")
            }
        }
    }
}
