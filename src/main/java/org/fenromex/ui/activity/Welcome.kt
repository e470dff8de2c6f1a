/*
 * Serves as the entry activity. On creation it tracks the app opening, initialises app services,
 * reschedules the fines check, drops duplicate launcher starts, stores any partner tag from the
 * intent and then posts handleLaunchIntent to the main thread. That method routes by intent
 * scheme, host or action to a browser page, holiday landing, payment screen, a main-activity page
 * or the onboarding flow, and falls back to openMainScreen. Onboarding state and whether the user
 * has fine entries decide between the promo slider, the fines request screen and the main
 * activity. The companion holds the routing helpers and partner tag storage so other activities
 * can reuse them.
 */
package org.fenromex.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.core.ArticleStorage as AnalyticsHelper
import app.core.AppInitializer
import app.core.BrowserLauncher
import app.core.ImageUtils
import app.core.JsonMap
import app.core.OnboardingHelper
import app.core.PluralUtils
import app.core.PreferencesProvider
import app.core.PushNotifier
import app.core.StringUtils
import core.LocalPushChecker
import io.appmetrica.analytics.AppMetrica
import org.fenromex.data.MyFinesUserData
import org.fenromex.data.extra.ExtraAutoFinesRequest
import main.java.org.fenromex.ui.ActivityFinesRequestAuto
import org.fenromex.ui.activity.fines.FinesPay
import kotlin.math.abs

open class Welcome : AnalyticsActivity() {

    /**
     * Show start screen of app
     */
    private fun openMainScreen() {

        // Onboarding not completed and no fine entries leads to the first-run promo slider. Not
        // completed but with entries, onboarding is marked done and the main screen opens
        // directly, so users who already have data never see the slider.
        if (!OnboardingHelper.isCompleted(applicationContext)) {
            if (MyFinesUserData.hasNoEntries(applicationContext)) {
                showPromoSlider()
            } else {
                OnboardingHelper.markCompleted(applicationContext)
                MainActivity.launch(this)
            }
        } else {
            MainActivity.launch(this)
        }

        // Runs for every branch, after the next screen has been started.
        closeScreen(false)
    }

    /**
     * define deeplinks
     */
    private fun handleLaunchIntent() {
        // There are three routes. The custom scheme carries deeplinks by host, https URIs go to
        // the payment screen, and anything else is matched by intent action, with blank or unknown
        // actions opening the main screen.
        val scheme = intent.scheme
        if ("shtrafyrphone" == scheme) {
            val data = intent.data
            if (data != null) {
                val host = data.host
                // open_browser takes its target from the url query parameter and its title from
                // the title parameter; a blank url or any exception falls back to the main screen.
                if ("open_browser" == host) {
                    try {
                        val url = data.getQueryParameter("url")
                        if (StringUtils.isBlank(url)) {
                            openMainScreen()
                        } else {
                            openBrowserFromDeeplink(this, data, url)
                        }
                    } catch (e: Exception) {
                        openMainScreen()
                    }
                } else if ("holidays" == host) {
                    // The holiday payload travels as a JSON string extra, not in the URI; a blank
                    // payload falls back to the main screen.
                    val json = intent.getStringExtra(".extra.payload")
                    if (StringUtils.isBlank(json)) {
                        openMainScreen()
                    } else {
                        openHolidayLanding(this, json)
                    }
                } else if ("open_url_shortid" == host) {
                    try {
                        // A blank short device id drops the link in favour of the main screen.
                        // Otherwise the payload JSON supplies url and in_app, and the id is passed
                        // to appendQueryParameter under the name short_id. A missing in_app key
                        // defaults to true, which opens the in-app browser with an empty title.
                        val shortId = ImageUtils.getShortDeviceId(
                            applicationContext
                        )
                        if (StringUtils.isBlank(shortId)) {
                            openMainScreen()
                        } else {
                            val extra = JsonMap(
                                intent.getStringExtra(".extra.payload")
                            )
                            val url = extra.optString("url", "")
                            val uri = ImageUtils.appendQueryParameter(Uri.parse(url), "short_id", shortId)
                            if (extra.optBoolean("in_app", true)) {
                                openBrowserPage(this, "", uri.toString(), true)
                            } else {
                                BrowserLauncher.openExternal(this, uri.toString())
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        openMainScreen()
                    }
                } else {
                    // Any other host goes to handleDeeplinkHost, and the main screen opens only
                    // when it reports the host as unrecognised.
                    if (!handleDeeplinkHost(true, this, host!!, data, intent)) {
                        openMainScreen()
                    }
                }
            } else {
                openMainScreen()
            }
        } else if ("https" == scheme) {
            // Passes the full incoming URI string as the payment screen's last argument; no
            // onboarding check runs on this path.
            startActivity(
                FinesPay.createIntent(
                    applicationContext, false, -1,
                    "Оплата по QR", "Оплата по QR",
                    java.util.ArrayList(),
                    java.util.ArrayList(),
                    "", "", "",
                    intent.data.toString()
                )
            )
        } else {
            val action = intent.action
            if (StringUtils.isBlank(action)) {
                openMainScreen()
            } else if ("org.fenromex.checkFines" == action) {
                AnalyticsHelper.reportShortcut("Проверка штрафов")
                openFinesCheck()
            } else if ("org.fenromex.checkFines.widget" == action) {
                AnalyticsHelper.reportWidgetFinesCheck()
                openFinesCheck()
            } else if ("org.fenromex.openInsurance" == action) {
                AnalyticsHelper.reportShortcut("Страхование")
                openMainWithOsagoDeeplink(this, "Шорткат", 3)
            } else if ("org.fenromex.openPDD" == action) {
                AnalyticsHelper.reportShortcut("ПДД")
                openMainPage(8)
            } else {
                openMainScreen()
            }
        }
    }

    /**
     * Uses the same onboarding gate as openMainScreen but with different targets. After
     * onboarding, users with no fine entries get the auto fines request screen and others get page
     * 9 of the main activity; first-run users with no entries still see the promo slider.
     */
    fun openFinesCheck(){
        if (!OnboardingHelper.isCompleted(applicationContext)) {
            if (MyFinesUserData.hasNoEntries(applicationContext)) {
                showPromoSlider()
            } else {
                OnboardingHelper.markCompleted(applicationContext)
                openAutoFinesPage()
            }
        } else if (MyFinesUserData.hasNoEntries(applicationContext)) {
            ActivityFinesRequestAuto.launch(
                this,
                ExtraAutoFinesRequest(true, false, null, "Стартовый экран")
            )
        } else {
            openAutoFinesPage()
        }

        closeScreen(false)
    }

    /**
     * Passes the page index as the open_page extra, the same key the companion's deeplink helpers
     * use.
     */
    fun openMainPage(pageIndex: Int){
        val intent = Intent(applicationContext, MainActivity::class.java)
        intent.putExtra("open_page", pageIndex)
        startActivity(intent)
    }

    private fun showPromoSlider() {
        val pref = PreferencesProvider.get(applicationContext)

        // The push subscription happens only on the first call, guarded by promo_slider_was_show;
        // the start document screen opens on every call.
        if (!pref.getBoolean("promo_slider_was_show", false)) {
            PushNotifier.subscribe(applicationContext)

            pref.edit().putBoolean("promo_slider_was_show", true).apply()
        }

        openWelcomeStartDoc()
    }

    private fun openWelcomeStartDoc() {

        PreferencesProvider.get(applicationContext).edit()
            .putBoolean("promo_slider_was_show", true)
            .apply()

        startActivity(Intent(this, WelcomeStartDocActivityNew::class.java))
    }

    private fun openAutoFinesPage() {
            openMainPage(9)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AnalyticsHelper.trackScreen(this, "Open App", null)

        AppInitializer.init(applicationContext)
        LocalPushChecker.rescheduleFinesCheck(applicationContext, false)

        val intent = intent
        // A non-root activity started by a plain launcher MAIN intent means the app is already
        // running in this task. The activity finishes at once, so the existing screens stay on
        // top, while deeplink and shortcut intents still go through.
        if (!isTaskRoot) {
            val action = intent.action
            if (
                intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && action != null
                && Intent.ACTION_MAIN == action
            ) {
                finish()
                return
            }
        }

        // The partner tag is stored before routing, so screens opened by handleLaunchIntent can
        // read it through getPartnerName.
        saveFromAppPartner(applicationContext, getIntent())

        //handle intent by delay
        val h = Handler(Looper.getMainLooper())
        // Routing is posted to the main looper rather than run inline, with no delay on Android 12
        // and newer and 350 ms on older versions.
        val postDelayed = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) 0 else 350
        h.postDelayed(Runnable { this.handleLaunchIntent() }, postDelayed.toLong())
    }

    companion object {

        /**
         * Intent extra whose non-blank value is remembered as the partner name.
         */
        const val FROM_APP_PARTNER_KEY = "from_app"

        /**
         * Returns the stored partner name only within 1000 * 60 * 60 * 24 = 86400000 ms of saving
         * it. A save at t gives the name until t + 86399999 and an empty string after that. When
         * nothing is stored, the time defaults to 0 and the result is empty.
         */
        @JvmStatic
        fun getPartnerName(context: Context): String? {
            val pref = PreferencesProvider.get(context)
            if (abs(
                    System.currentTimeMillis() - pref.getLong(
                        "from_app_partner_time",
                        0
                    )
                ) < (1000 * 60 * 60 * 24).toLong()
            ) {
                return pref.getString("from_app_partner_name", "")
            }
            return ""
        }

        /**
         * Each new non-blank tag overwrites the previous name and restarts the 24-hour window; a
         * null intent or a blank tag leaves stored values untouched.
         */
        fun saveFromAppPartner(context: Context, intent: Intent?) {
            if (intent != null) {
                val fromApp = intent.getStringExtra(FROM_APP_PARTNER_KEY)
                if (!StringUtils.isBlank(fromApp)) {
                    val pref = PreferencesProvider.get(context).edit()
                    pref.putString("from_app_partner_name", fromApp)
                    pref.putLong("from_app_partner_time", System.currentTimeMillis())
                    pref.apply()
                    AnalyticsHelper.reportPartnerLaunch(fromApp)
                }
            }
        }

        /**
         * @param newProcess true, если создаем новый процесс
         * @return успешно ли обработали диплинк
         */
        fun handleDeeplinkHost(
            newProcess: Boolean,
            activity: Activity,
            host: String,
            data: Uri,
            intent: Intent?
        ): Boolean {
            // Returns true for every recognised host after starting its screen, and false
            // otherwise so the caller can fall back. newProcess only controls the AppMetrica
            // app-open report for the insurance hosts.
            if ("pdd_last_changes" == host) {
                BrowserActivity.openNewsArticle(activity, true, false)
            } else if ("osago" == host || "osago_prolongation" == host || "tab_insurance" == host) {
                if (newProcess) {
                    AppMetrica.reportAppOpen(activity)
                }

                // Open page
                var from: String? = "Диплинк"
                // from starts as the deeplink label and stays there when the from query parameter
                // is blank or reading it throws, so the analytics calls and extras always get a
                // non-blank value.
                kotlin.run {
                    try {
                        from = data.getQueryParameter("from")

                        if (StringUtils.isBlank(from)) {
                            from = "Диплинк"
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // osago, osago_prolongation and tab_insurance open pages 3, 5 and 4 respectively;
                // only the first two report their own deeplink event.
                if ("osago" == host) {
                    AnalyticsHelper.reportOsagoDeeplink(from)
                    openMainWithOsagoDeeplink(activity, from, 3)
                } else if ("osago_prolongation" == host) {
                    AnalyticsHelper.reportOsagoProlongationDeeplink(from)
                    openMainWithOsagoDeeplink(activity, from, 5)
                } else {
                    AnalyticsHelper.reportPolicePushShown()
                    openMainWithOsagoDeeplink(activity, from, 4)
                }
            } else if ("services" == host) {
                // services forwards the raw payload extra unparsed as deeplink_json; a null intent
                // stores a null extra.
                val i = Intent(activity, MainActivity::class.java)
                i.putExtra("open_page", 10)
                i.putExtra("deeplink_json", intent?.getStringExtra(".extra.payload"))
                activity.startActivity(i)
            } else if ("taxes" == host) {
                // The remaining hosts map to fixed page indices and pass through their from
                // parameter; realty_insurance uses 21 and mortgage_insurance uses 22.
                openMainWithPage(activity, 11, data)
            } else if ("mini_kasko" == host) {
                openMainWithPage(activity, 12, data)
            } else if ("autocredit" == host) {
                openMainWithPage(activity, 13, data)
            } else if ("koap_tab" == host) {
                openMainWithPage(activity, 14, data)
            } else if ("koap" == host) {
                openMainWithPage(activity, 15, data)
            } else if ("pdd" == host) {
                openMainWithPage(activity, 16, data)
            } else if ("region" == host) {
                openMainWithPage(activity, 17, data)
            } else if ("gibdd_phones" == host) {
                openMainWithPage(activity, 18, data)
            } else if ("travel_insurance" == host) {
                openMainWithPage(activity, 19, data)
            } else if ("accident_insurance" == host) {
                openMainWithPage(activity, 20, data)
            } else if ("mortgage_insurance" == host) {
                openMainWithPage(activity, 22, data)
            } else if ("realty_insurance" == host) {
                openMainWithPage(activity, 21, data)
            } else if ("story" == host) {
                openMainWithPage(activity, 24, data)
            } else if ("check_fines" == host) {
                openMainWithPage(activity, 25, data)
            } else {
                return false
            }
            return true
        }

        fun openBrowserFromDeeplink(activity: Activity, data: Uri, url: String?) {
            openBrowserPage(activity, data.getQueryParameter("title"), url, false)
        }

        private fun openBrowserPage(
            activity: Activity,
            title: String?,
            url: String?,
            fromDeeplink: Boolean
        ) {
            // A blank title is replaced by a single space. The sixth argument is true when a real
            // title exists or fromDeeplink is set, so a titleless open_browser link gets false and
            // the short-id path gets true.
            val blankTitle = StringUtils.isBlank(title)

            BrowserActivity.startWebActivity(
                activity, if (blankTitle) " " else title, url,
                false, true, !blankTitle || fromDeeplink, true,
                "push", false
            )
        }

        private fun openMainWithPage(activity: Activity, page: Int, data: Uri) {
            val i = Intent(activity, MainActivity::class.java)
            i.putExtra("open_page", page)
            val from = data.getQueryParameter("from")
            // from is attached only when non-blank, so the receiver gets no from_deeplink extra
            // rather than an empty one.
            if (!PluralUtils.isBlank(from)) {
                i.putExtra("from_deeplink", from)
            }
            activity.startActivity(i)
        }

        /**
         * Unlike openMainWithPage, this always puts from_deeplink, even when null, together with
         * the from_osago_deeplink flag.
         */
        private fun openMainWithOsagoDeeplink(activity: Activity, from: String?, pageIndex: Int) {
            val intent = Intent(activity, MainActivity::class.java)
            intent.putExtra("open_page", pageIndex)
            intent.putExtra("from_osago_deeplink", true)
            intent.putExtra("from_deeplink", from)

            activity.startActivity(intent)
        }

        /**
         * Passes the payload JSON unparsed as json_holiday.
         */
        fun openHolidayLanding(activity: Activity, json: String?) {
            val intent = Intent(activity, ActivityHolidayLanding::class.java)
            intent.putExtra("json_holiday", json)
            activity.startActivity(intent)
        }
    }
}
