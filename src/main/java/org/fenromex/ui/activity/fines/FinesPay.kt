/*
 * Runs the payment web flow for fines, taxes or toll road charges inside a WebView. onCreate reads
 * the intent extras, installs two JavaScript bridges and a WebViewClient, and then either posts a
 * generated redirect page or loads initUrl through retryLoad and loadPaymentPageNow. The
 * WebViewClient handles app-scheme commands and bank app links. Its onPageStarted and
 * onPageFinished callbacks find which payment step is showing, so they can report timing, failure
 * and one success per attempt. Google wallet payment depends on androidPayPending, token,
 * pageReady and payUserInfo: the page supplies goods and user info, the overridden
 * processPaymentToken receives the token, and JavaScript passes it back to the page. State that
 * must survive recreation is saved in onSaveInstanceState and read back in onCreate when restored
 * is set.
 */
package org.fenromex.ui.activity.fines

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.SystemClock
import android.util.Base64
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView

import androidx.activity.result.ActivityResultLauncher
import androidx.core.view.MenuProvider

import app.core.ArticleStorage
import app.core.BaseWebViewClient
import app.core.BrowserLauncher
import app.core.CrashReporter2
import app.core.FinesHelper as DocInfoFormatter
import app.core.FinesPayBinding
import app.core.ImageUtils
import app.core.JsonMap
import app.core.KeyboardUtils
import app.core.Logger
import app.core.MapsProvider
import app.core.ResourceUtils
import app.core.SharingDataStore
import app.core.StringUtils
import app.core.UpdatePaidStatusMessage
import app.core.WebViewUtils

import com.appsflyer.AppsFlyerLib
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.Formatter

import de.greenrobot.event.EventBus
import org.fenromex.R
import org.fenromex.data.items.fine.MyFineInfo
import org.fenromex.ui.activity.ActivitySupportQuestions
import org.fenromex.ui.activity.MainActivity
import org.fenromex.ui.fragments.MyFinesDocumentsForm
import org.fenromex.utils.fingerprint.FingerprintUtils
import org.fenromex.utils.push.GcmListenerService
import org.fenromex.utils.rest.FinesApiRetrofit
import org.fenromex.utils.rest.HttpHelper
import org.fenromex.utils.rest.RphApi
import org.fenromex.utils.wallet.PayUserInfo
import org.fenromex.utils.wallet.SaleItem

class FinesPay : AndroidPayActivity() {

    /**
     * Set by onReceivedError and onReceivedSslError. While it is true, onPageFinished leaves the
     * WebView hidden and the error layout shown.
     */
    private var hasLoadError: Boolean = false
    /**
     * Lets the next onPageFinished clear both error flags even when the finished URL is a new one.
     */
    private var sslErrorShown: Boolean = false
    /**
     * Reset to 0 by onPageStarted and raised by onPageFinished only when the finished URL equals
     * the previously finished one. A value above zero therefore means that a reload of the same
     * page has completed.
     */
    private var pageLoadCount = 0
    private var fromPush = false
    /**
     * The URL of the last page reported by onPageFinished, and null until the first page finishes.
     * Back navigation and the help page title both depend on it.
     */
    private var currentUrl: String? = null
    /**
     * Makes reportPaymentRenewalPush fire at most once for this screen. It is saved across
     * recreation.
     */
    private var paymentPushLoged = false
    /**
     * Parsed from the page's PF.getUserInfo() result in goodsList. requestGoogleWalletToken needs
     * it, and startAndroidPayFlow drops the token when it is null.
     */
    private var payUserInfo: PayUserInfo? = null
    /**
     * fromSbp and fromSberPay are set as opposites when a bank link is started. Both are cleared
     * when the card input page finishes. They go into the success reports to attribute the payment
     * method.
     */
    private var fromSbp = false
    private var fromSberPay = false

    /**
     * Elapsed realtime at which the card input page was opened, 0 when not tracked.
     */
    var cardInputStartTime: Long = 0

    /**
     * Elapsed realtime at which the payment page was opened, 0 when not tracked.
     */
    var paymentStartTime: Long = 0

    /**
     * Set when the page reports that it is ready.
     */
    private var pageReady = false
    private var androidPayPending = false
    /**
     * Lazy, so the store is created on first use in onCreate, when applicationContext is already
     * available.
     */
    private val sharingData by lazy { SharingDataStore(applicationContext) }
    private var sharingEnabled = false
    private var tollRoad = false

    /**
     * The checks run in a fixed order. On the card input page, the payment page is rebuilt instead
     * of stepping back through its history. On a QR page with history, the WebView goes back.
     * Otherwise the screen finishes, and goes through MainActivity when initUrl was given.
     */
    override fun onBackAction() {
        if (isAssistantWizardPage()) {
            loadPaymentPageNow()
        } else if (canGoBackInWebView()) {
            webView.goBack()
        } else if (!finishIfInitUrlSet()) {
            finish()
        }
    }

    /**
     * Loading restarts, so the generated page is rebuilt with the current ready-to-pay flag from
     * getReadyToPayFlagString.
     */
    override fun onPayStateChanged() {
        retryLoad()
    }

    /**
     * The raw token is Base64-encoded from its UTF-8 bytes. If the user already tapped the wallet
     * button, it is sent to the page right away. Otherwise it is kept in token until the page
     * reports ready and payUserInfo is known.
     */
    override fun processPaymentToken(initToken: String) {
        var res = Base64.encodeToString(initToken.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
        // Base64.DEFAULT wraps its output every 76 characters, which would break the one-line
        // JavaScript string. For example, a 100-byte token encodes to 136 characters and would
        // otherwise arrive as lines of 76 and 60.
        res = res.replace("\n".toRegex(), "")
        if (androidPayPending) {
            addLoadingStatus(LoadingStatus.LoadingGPay)
            WebViewUtils.runJs(
                webView,
                getString(R.string.google_wallet_token_format, res)
            )
            ArticleStorage.reportAndroidPayToken()
            // Cleared so that handleWalletToken cannot deliver the same token a second time.
            token = ""
        } else {
            token = res
            // If the page is not ready yet, its later pageReady() call runs startAndroidPayFlow
            // and picks up the stored token.
            if (pageReady) {
                startAndroidPayFlow()
            } else {
                addLoadingStatus(LoadingStatus.LoadingGPay)
            }
        }
    }

    /**
     * Applies only when the screen was started with a non-empty initUrl. In that case it opens
     * MainActivity before finishing, and the return value tells the caller that back has been
     * handled.
     */
    private fun finishIfInitUrlSet(): Boolean {
        val result = !StringUtils.isEmpty(initUrl)
        if (result) {
            MainActivity.launch(this)
            finish()
        }
        return result
    }

    /**
     * Returns true only on a page whose URL starts with a fixed QR host prefix and only when the
     * WebView has history to go back to.
     */
    private fun canGoBackInWebView(): Boolean {
        val s = this.currentUrl
        return s != null && s.startsWith("https://qr.nspk.ru/") && webView.canGoBack()
    }

    /**
     * Replaced in onCreate with the prefix from RphApi.getDomainFines. It marks the payment page
     * for step timing, the help title and the retry logic.
     */
    private var paymentStr = "https://pay.example/payment/?pid="

    /**
     * Exposed to page scripts under the name "AnalyticsInterface". The page passes a JSON object
     * whose "event" field names the step.
     */
    inner class AnalyticsInterface {
        @JavascriptInterface
        fun logEvent(eventJson: String?) {
            try {
                if (eventJson != null) {
                    val jsonMap = JsonMap(eventJson)
                    val eventName = jsonMap.optString("event", "")
                    if (!StringUtils.isEmpty(eventName)) {
                        when (eventName) {
                            "Ошибка банка" -> ArticleStorage.reportBankError()
                            "Заполнен email" -> ArticleStorage.reportEmailFilled()
                            "Сохранена карта" -> ArticleStorage.reportCardSaved()
                            else -> ArticleStorage.reportPaymentStep(eventName)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Exposed to page scripts as "AndroidPayInterface". JavascriptInterface methods run on a
     * WebView background thread, which is why the UI work in these methods is posted to webView.
     */
    inner class AndroidPayInterface {
        @JavascriptInterface
        fun goodsList(js: String?) {
            saleItem = null
            saleItem = (try {
                Gson().fromJson(js, SaleItem::class.java)
            } catch (e: Exception) {
                null
            })
            webView.post {
                if (saleItem != null && saleItem!!.total > 0.0) {
                    // evaluateJavascript returns the result JSON-encoded, so a string comes back
                    // wrapped in quotes with its inner quotes escaped. The steps below strip the
                    // outer quotes and every backslash before Gson parses it. For example,
                    // "{\"a\":1}" becomes {"a":1}.
                    webView.evaluateJavascript("PF.getUserInfo()") { s ->
                        try {
                            var res = s
                            if (res.startsWith("\"")) {
                                res = res.substring(1)
                            }
                            if (res.endsWith("\"")) {
                                res = res.substring(0, res.length - 1)
                            }
                            res = res.replace("\\\\".toRegex(), "")
                            payUserInfo = Gson().fromJson(res, PayUserInfo::class.java)
                            // This runs only after payUserInfo is set, so the token that arrives
                            // later in processPaymentToken can be delivered.
                            requestPayment(saleItem)
                        } catch (e: Exception) {
                            // A parse failure, or any exception thrown while starting the request,
                            // shows error code 105.
                            showErrorCode(105)
                        }
                    }
                    return@post
                }
                showErrorCode(100)
            }
        }

        @JavascriptInterface
        fun pageReady() {
            pageReady = true
            startAndroidPayFlow()
        }

        @JavascriptInterface
        fun setPaidFines(initAnswer: String) {
            var list: List<String> = ArrayList()
            try {
                var answer = initAnswer
                if (answer.startsWith("\"") && answer.endsWith("\"")) {
                    answer = answer.substring(1, answer.length - 1)
                }
                val listType = object : TypeToken<List<String>>() {}.type
                list = Gson().fromJson(answer, listType)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (list.isNotEmpty()) {
                webView.post { submitPaidFinesToServer(list) }
            }
        }
    }

    /**
     * Only runtime state is saved. Intent extras are read again in onCreate on every creation, and
     * the keys here must match the reads in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("deviceId", deviceId)
        outState.putBoolean("paymentPushLoged", paymentPushLoged)
        outState.putString("token", token)
        outState.putParcelable("payUserInfo", payUserInfo)
        outState.putBoolean("mayLogSuccessPay", mayLogSuccessPay)
        outState.putBoolean("from_sbp", fromSbp)
        outState.putBoolean("from_sber_pay", fromSberPay)
    }

    /**
     * Order matters here. Binding and paymentStr must be set before the WebView clients can fire,
     * and the two bridges must be added before any page loads.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerBackHandler()

        binding = FinesPayBinding.inflate(layoutInflater)
        setContentView(binding.root)
        paymentStr = RphApi.getDomainFines(applicationContext, "https://%s/payment/?pid=")
        sharingEnabled = sharingData.isEnabled()
        // On first creation, the open events are logged and a tapped local notification is
        // handled. After recreation, the saved state is restored instead.
        if (!restored) {
            AppsFlyerLib.getInstance().logEvent(applicationContext, "Open pay form", null)
            ArticleStorage.trackScreen(this, "Open pay form", null)
            // opened from a notification
            val localPushId = intent.getIntExtra("notification_id", -1)
            if (localPushId > -1) {
                ArticleStorage.reportLocalPushClick()
                GcmListenerService.cancelNotification(applicationContext, localPushId)
            }
        } else {
            // restored is only true with a saved bundle, so the non-null assertion depends on that
            // pairing.
            deviceId = savedInstanceState!!.getString("deviceId", "")
            paymentPushLoged = savedInstanceState.getBoolean("paymentPushLoged")
            token = savedInstanceState.getString("token", "")

            payUserInfo = ResourceUtils.getParcelableCompat(
                savedInstanceState,
                "payUserInfo",
                PayUserInfo::class.java
            )

            mayLogSuccessPay = savedInstanceState.getBoolean("mayLogSuccessPay")
            fromSbp = savedInstanceState.getBoolean("from_sbp")
            fromSberPay = savedInstanceState.getBoolean("from_sber_pay")
        }

        val intent = intent
        // Both lists are required, and the assertion throws if a caller left them out.
        // createIntent always puts both.
        fineIds = intent.getStringArrayListExtra("fineIds")!!
        orderIds = intent.getStringArrayListExtra("orderId")!!
        // Each missing extra falls back to the field's current value, which is an empty string for
        // most of them.
        amount = ResourceUtils.getStringExtraOrDefault(intent, "amount", amount)
        // The amount label is read from the empty-string key, which is the key that createIntent
        // writes it under.
        amountLabel = ResourceUtils.getStringExtraOrDefault(intent, "", amountLabel)
        profit = ResourceUtils.getStringExtraOrDefault(intent, "profit", profit)
        fromPush = intent.getBooleanExtra("fromPush", false)
        fromOrderOpen = intent.getIntExtra("fromOrderOpen", -1)
        initUrl = ResourceUtils.getStringExtraOrDefault(intent, "initUrl", initUrl)
        payFrom = ResourceUtils.getStringExtraOrDefault(intent, "payFrom", payFrom)
        fromPage = ResourceUtils.getStringExtraOrDefault(intent, "fromPage", fromPage)
        tollRoad = intent.getBooleanExtra("toll_road", false)

        // taxDetailMode ends up true for ordinary fines. It is false when fromPage names one of
        // the two tax screens or when the payment is a toll road. For example, fromPage "Детали
        // налогов" gives false and the tax title.
        taxDetailMode =
            ("Список налогов" != this.fromPage && "Детали налогов" != this.fromPage && !tollRoad)

        if (tollRoad) {
            supportActionBar?.setTitle(R.string.my_fines_pay_title_road)
        } else if (!taxDetailMode) {
            supportActionBar?.setTitle(R.string.my_fines_pay_title_tax)
        }

        webView = findViewById<View>(R.id.webView) as WebView
        val llNet = binding.loadingLayout.loadingOfferLayout
        showLoadingOffer(llNet)
        binding.errorLayout.errorContainer.visibility = View.GONE
        webView.visibility = View.VISIBLE

        webView.addJavascriptInterface(
            AnalyticsInterface(),
            "AnalyticsInterface"
        )
        webView.addJavascriptInterface(
            AndroidPayInterface(),
            "AndroidPayInterface"
        )

        WebViewUtils.applySettings(webView.settings)

        webView.webChromeClient = object : WebChromeClient() {
            // The bar is updated only below 100. onPageFinished hides it, so a final 100 would
            // never be seen.
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (newProgress < 100) {
                    binding.progressBar.progress = newProgress
                }
            }
        }
        webView.webViewClient = object : BaseWebViewClient(this) {
            // Both shouldOverrideUrlLoading variants route here. Returning true stops the WebView
            // from loading the URL, and returning false for a null view or null URL lets it load.
            override fun overrideUrl(view: WebView?, url: String?): Boolean {
                if (view != null && url != null) {
                    Logger.log("shouldOverrideUrlLoading", url)
                    // URLs on the finesapp scheme are commands from the page. They never load as
                    // pages.
                    if (url == "finesapp://app_show_history") {
                        ActivityHistory.start(this@FinesPay, "Оплата штрафа")
                        return true
                    } else if (url == "finesapp://app_show_save_cards") {
                        MyFinesDocumentsForm.openSavedCards(this@FinesPay)
                        return true
                    } else if (url == "finesapp://fines_paid") {
                        // Asks the page for the paid ids and unquotes the result the same way
                        // setPaidFines does. This callback already runs on the UI thread, so the
                        // ids are submitted directly.
                        view.evaluateJavascript("PF.getPaidFines()") { s ->
                            var list: List<String>? = ArrayList()
                            try {
                                var answer = s
                                if (answer.startsWith("\"") && answer.endsWith("\"")) {
                                    answer = answer.substring(1, answer.length - 1)
                                }
                                val listType = object : TypeToken<List<String>>() {}.type
                                list = Gson().fromJson(answer, listType)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            if (!list.isNullOrEmpty()) {
                                submitPaidFinesToServer(list)
                            }
                        }
                        return true
                    } else if (url == "finesapp://app_list_back") {
                        // RESULT_OK reaches callers that started this screen through an
                        // ActivityResultLauncher, as launchFromFineInfo does.
                        setResult(RESULT_OK)
                        finish()
                        return true
                    } else if (url == "finesapp://androidpay") {
                        ArticleStorage.reportAndroidPayClick()
                        // The pending flag and a cleared token make processPaymentToken deliver
                        // only the token from this attempt.
                        androidPayPending = true
                        token = ""
                        KeyboardUtils.hideKeyboard(
                            applicationContext,
                            view
                        )
                        // If wallet payment is ready, the page's goods list comes back through
                        // goodsList, which requests payment and leads to processPaymentToken. If
                        // it is not ready, a toast shows code 104.
                        if (isReadyToPayFlag) {
                            addLoadingStatus(LoadingStatus.LoadingGPay)
                            // get goods and info, this will trigger payment
                            WebViewUtils.runJs(view, " PF.getAndroidPayGoodsList()")
                        } else {
                            ResourceUtils.showToast(
                                this@FinesPay,
                                getString(R.string.google_wallet_mistake_code, 104)
                            )
                        }
                        return true
                    } else if (url.startsWith("intent://") || url.startsWith("bank")) {
                        try {
                            val intent = BrowserLauncher.parseIntentLink(url)
                            if (intent != null) {
                                val packageManager = applicationContext.packageManager
                                val info = packageManager.resolveActivity(
                                    intent,
                                    PackageManager.MATCH_DEFAULT_ONLY
                                )

                                // QR-host intent links and bank links count as the fromSbp method,
                                // even when no app turns out to be available.
                                if (url.startsWith("intent://qr.nspk.ru/") || url.startsWith("bank")) {
                                    ArticleStorage.reportSbpOpened()
                                    fromSbp = true
                                    fromSberPay = false
                                }

                                if (info != null) {
                                    val smpCheckUrl = MapsProvider.getSBPBackUrl(applicationContext)
                                    // The history is rewound only when fromSbp is set, the WebView
                                    // has history and a return URL is configured.
                                    val needGoBackForSbp =
                                        fromSbp && view.canGoBack() && !StringUtils.isEmpty(smpCheckUrl)

                                    // step the history back to the SBP return page before leaving the app
                                    if (needGoBackForSbp) {
                                        // Walks the history from the newest entry down to index 1,
                                        // counting entries until one starts with smpCheckUrl. For
                                        // example, with 5 entries where index 2 matches, backCount
                                        // becomes 2, so two goBack calls leave entry 2 current. If
                                        // the newest entry matches, nothing moves.
                                        val copyBackForwardList = view.copyBackForwardList()

                                        var backCount = 0
                                        var foundSmpCheckUrl = false
                                        var i = copyBackForwardList.size - 1
                                        while (i > 0) {
                                            val itemUrl =
                                                copyBackForwardList.getItemAtIndex(i).url
                                            if (!StringUtils.isEmpty(itemUrl)) {
                                                if (itemUrl.startsWith(
                                                        smpCheckUrl
                                                    )
                                                ) {
                                                    foundSmpCheckUrl = true
                                                    break
                                                }
                                            }
                                            ++backCount
                                            --i
                                        }

                                        if (foundSmpCheckUrl) {
                                            i = backCount

                                            // go back to target page
                                            while (i > 0 && view.canGoBack()) {
                                                view.goBack()
                                                --i
                                            }
                                        }
                                    }

                                    // The app starts only after the rewind, so the user who
                                    // returns from the bank app sees the return page.
                                    startActivity(intent)
                                    return true
                                } else {
                                    // Every branch returns true, so the WebView never tries to
                                    // load a scheme it cannot show.
                                    ResourceUtils.showToastRes(
                                        this@FinesPay,
                                        R.string.notFoundSuitableApp
                                    )
                                    return true
                                }
                            } else {
                                ResourceUtils.showToastRes(this@FinesPay, R.string.notFoundSuitableApp)
                                return true
                            }
                        } catch (e: Exception) {
                            ResourceUtils.showToastRes(this@FinesPay, R.string.OpenLinksMistake)
                            return true
                        }
                    } else if (url.startsWith("sberpay")) {
                        // The Intent is built from the URL alone. The method flags are set only
                        // when tryStartActivity reports that an app was started.
                        val intent = Intent()
                        intent.data = Uri.parse(url)

                        if (BrowserLauncher.tryStartActivity(this@FinesPay, intent)) {
                            ArticleStorage.reportSberOpened()
                            fromSberPay = true
                            fromSbp = false
                        }
                        return true
                    } else if (url.startsWith("sbolpay")) {
                        // Returning true swallows this scheme: no app is started and no page is
                        // loaded.
                        return true
                    }
                    return super.overrideUrl(view, url)
                }
                return false
            }

            // newPage compares against the previous finished URL, and currentUrl is only updated
            // at the end of this method. Running timers report that the user left a step and are
            // then cleared. After that, if no error is showing, the new URL is classified as the
            // payment, card input, fail or success step.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                Logger.log("onPageFinished", url)
                removeLoadingStatus(LoadingStatus.LoadingPage)
                val newPage = url != this@FinesPay.currentUrl
                if (newPage) {
                    // if reached other page, log cancellation event
                    if (this@FinesPay.cardInputStartTime != 0L) {
                        if (isFinesOrTollFlow()) {
                            ArticleStorage.reportUserLeftCard(cardInputStartTime, tollRoad)
                        }
                        this@FinesPay.cardInputStartTime = 0
                    }
                    if (this@FinesPay.paymentStartTime != 0L) {
                        if (isFinesOrTollFlow()) {
                            ArticleStorage.reportUserLeftDataInput(paymentStartTime, tollRoad)
                        }
                        this@FinesPay.paymentStartTime = 0
                    }
                    // only while the error layout is hidden
                    if (this@FinesPay.binding.errorLayout.errorContainer.visibility == View.GONE) {
                        // if start load of the payment page
                        if (url.startsWith(this@FinesPay.paymentStr)) {
                            this@FinesPay.paymentStartTime =
                                SystemClock.elapsedRealtime()
                        }
                        // if start load of the input card page
                        val paymentCardInputStr = "https://www.payanyway.ru/assistantWizard"
                        if (url.startsWith(paymentCardInputStr)) {
                            this@FinesPay.cardInputStartTime =
                                SystemClock.elapsedRealtime()
                            if (isFinesOrTollFlow()) {
                                ArticleStorage.reportPurchaseNotice(
                                    applicationContext,
                                    "Ввод карты", amount,
                                    amountLabel, profit, tollRoad
                                )
                            }
                            AppsFlyerLib.getInstance().logEvent(
                                applicationContext,
                                "Add card info",
                                null
                            )
                            ArticleStorage.trackScreen(this@FinesPay, "Add card info", null)

                            // Reaching card input means that card payment was chosen. Clearing the
                            // bank flags keeps a later success from being credited to a bank app.
                            this@FinesPay.fromSbp = false
                            this@FinesPay.fromSberPay = false
                        }
                        if (url.startsWith(
                                RphApi.getDomainFines(
                                    applicationContext,
                                    "https://%s/payment/fail"
                                )
                            )
                        ) {
                            ArticleStorage.reportPurchaseNotice(
                                applicationContext,
                                "Оплата не прошла", amount, amountLabel, profit,
                                tollRoad
                            )
                        }

                        val successPayUrl =
                            RphApi.getDomainFines(applicationContext, "https://%s/payment/successful")
                        if (url.startsWith(successPayUrl)) {
                            // mayLogSuccessPay starts true and is cleared here. It is set again
                            // only in onPageStarted, for the app payment start URL, so reloading
                            // the success page does not count a second payment.
                            if (mayLogSuccessPay) {
                                mayLogSuccessPay = false
                                val prefFinesPay = getSharedPreferences("FinesPay", MODE_PRIVATE)
                                // Counts receipts in the "FinesPay" preferences, one increment per
                                // logged success.
                                val oldCount = prefFinesPay.getInt("receipt_new_count", 0)
                                prefFinesPay
                                    .edit()
                                    .putInt("receipt_new_count", oldCount + 1)
                                    .apply()

                                // Defaults to 1, so the first payment is reported as 1 and 2 is
                                // stored for the next one.
                                val payCounter = prefFinesPay.getInt("payCounter", 1)
                                if (StringUtils.isEmpty(payFrom)) {
                                    payFrom = "Оплата штрафа"
                                }
                                val applicationContext = applicationContext
                                // The same three-way split as the open report in onCreate: the
                                // fines flow, toll roads and taxes.
                                if (taxDetailMode) {
                                    ArticleStorage.trackFinesPaid(
                                        applicationContext,
                                        fineIds.size,
                                        profit
                                    )
                                    ArticleStorage.reportPaymentSuccess(
                                        applicationContext,
                                        amount,
                                        amountLabel, profit, payCounter, orderIds,
                                        fromPage,
                                        fromSbp,
                                        fromSberPay
                                    )
                                    if (fromOrderOpen != -1) {
                                        ArticleStorage.reportPaidPost(fromOrderOpen)
                                    }
                                } else {
                                    if (tollRoad) {
                                        ArticleStorage.trackRoadPayment(
                                            applicationContext, fineIds.size, profit, fromSbp,
                                            fromSberPay,
                                        )
                                    } else {
                                        ArticleStorage.trackTaxPayment(
                                            applicationContext, fineIds.size, profit, fromSbp,
                                            fromSberPay,
                                        )
                                    }
                                }
                                prefFinesPay.edit().putInt("payCounter", payCounter + 1).apply()
                                try {
                                    // add event to appsflyer
                                    val eventValue: MutableMap<String?, Any?> = HashMap()
                                    // profit may use a comma decimal separator, because
                                    // launchFromFines formats it with the default locale. "12,50"
                                    // becomes 12.5. An empty or non-numeric profit throws here and
                                    // is caught, so the revenue event is skipped.
                                    eventValue["af_revenue"] = profit.replace(',', '.').toDouble()
                                    AppsFlyerLib.getInstance().logEvent(
                                        applicationContext,
                                        "Success pay",
                                        eventValue
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }
                // Matches only when the same URL finished again, which marks a completed reload
                // for the error-clearing check below.
                if (url == this@FinesPay.currentUrl) {
                    this@FinesPay.pageLoadCount++
                }
                this@FinesPay.currentUrl = url
                this@FinesPay.binding.progressBar.visibility = View.GONE
                // This check runs before the flags are cleared below, so the finish that clears
                // them does not re-show the WebView by itself. The retry button makes the WebView
                // visible before it reloads.
                if (!this@FinesPay.hasLoadError) {
                    webView.visibility = View.VISIBLE
                    this@FinesPay.binding.errorLayout.errorContainer.visibility = View.GONE
                }
                // A failed load of a new URL keeps hasLoadError set until that URL finishes again
                // or an SSL error has been shown.
                if (this@FinesPay.pageLoadCount > 0 || this@FinesPay.sslErrorShown) {
                    this@FinesPay.hasLoadError = false
                    this@FinesPay.sslErrorShown = false
                }
            }

            // Any new navigation drops the wallet loading status, shows the progress bar and
            // resets the reload counter. It also re-arms success logging when the app payment
            // start URL begins, and injects the configured script on the configured button page.
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Logger.log("onPageStarted", url)
                removeLoadingStatus(LoadingStatus.LoadingGPay)
                this@FinesPay.binding.progressBar.visibility = View.VISIBLE
                this@FinesPay.pageLoadCount = 0
                if (!this@FinesPay.mayLogSuccessPay) {
                    val appUrl = RphApi.getDomainFines(applicationContext, "https://%s/payment/?app")
                    if (url.startsWith(appUrl)) {
                        this@FinesPay.mayLogSuccessPay = true
                    }
                }

                // run the SBP page script on the SBP button page
                val sbpButtonClickUrl =
                    MapsProvider.getSBPButtonClickUrl(this@FinesPay.applicationContext)
                // An empty configured URL turns the injection off, because startsWith("") would
                // match every page.
                if (!StringUtils.isEmpty(sbpButtonClickUrl)) {
                    if (url.startsWith(sbpButtonClickUrl)) {
                        WebViewUtils.runJs(
                            webView,
                            MapsProvider.getSBPPageJs(
                                this@FinesPay.applicationContext
                            )
                        )
                    }
                }
            }

            // The older error callback. It shows the error layout with the error code, and hides
            // the WebView until a later finish clears hasLoadError.
            override fun onReceivedError(
                view: WebView,
                errorCode: Int,
                description: String,
                failingUrl: String
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)

                reportError(errorCode, description, failingUrl)

                this@FinesPay.hasLoadError = true
                webView.visibility = View.GONE
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                super.onReceivedSslError(view, handler, error)
                // cancel() aborts the load instead of proceeding past the certificate error. An
                // SSL-specific message then replaces the generic one.
                handler.cancel()
                this@FinesPay.hasLoadError = true
                this@FinesPay.sslErrorShown = true
                webView.visibility = View.GONE
                this@FinesPay.binding.progressBar.visibility = View.GONE
                this@FinesPay.binding.errorLayout.errorTitle.setText(R.string.NetworkMistakeTitleNet)
                this@FinesPay.binding.errorLayout.errorDescription.setText(R.string.NetworkMistakeDescSsl)
                this@FinesPay.binding.errorLayout.errorContainer.visibility = View.VISIBLE

                try {
                    val url = error.url
                    val url2 = view.url
                    Logger.log(
                        "onReceivedSslError ",
                        url2 + " " + error.primaryError
                    )
                    // The message holds the WebView URL, the primary error number, the failing URL
                    // and the error's text form. Failures while building or reporting it are
                    // caught, so they cannot affect the error screen.
                    val message = Formatter().format(
                        "FinesPay_SSlError %1\$s %2\$d %3\$s %4\$s",
                        url2,
                        error.primaryError,
                        url,
                        error.toString()
                    ).toString()
                    CrashReporter2.getInstance().recordException(Exception(message))
                    ArticleStorage.reportSslError(
                        url2,
                        url,
                        error.primaryError,
                        error.toString()
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Both variants pass the activity's webView, not the given view, so overrideUrl
                // always acts on this screen's WebView.
                return overrideUrl(
                    this@FinesPay.webView,
                    request?.url?.toString()
                )
            }

            @Suppress("OVERRIDE_DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return overrideUrl(this@FinesPay.webView, url)
            }
        }

        initPaymentsClient()

        // The retry button on the error layout goes to onBackClick.
        binding.errorLayout.retryButton.setOnClickListener { this@FinesPay.onBackClick(it) }
        initPaymentsClient()

        if (taxDetailMode) {
            ArticleStorage.reportFinesPaymentFormOpened(orderIds, amount, fromPage)
        } else if (tollRoad) {
            ArticleStorage.reportRoadsPaymentStarted(orderIds, amount, fromPage)
        } else {
            ArticleStorage.reportTaxStarted(fineIds.size)
        }

        // Registered with this activity as lifecycle owner, so the provider is removed along with
        // the activity.
        addMenuProvider(object : MenuProvider {
            override fun onPrepareMenu(menu: Menu) {}
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.help_menu, menu)
            }
            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                // Home follows the same order as onBackAction. When nothing applies, it returns
                // false and leaves the default home handling in place, instead of calling finish.
                if (menuItem.itemId == android.R.id.home) {
                    when {
                        isAssistantWizardPage() -> {
                            loadPaymentPageNow()
                            return true
                        }
                        canGoBackInWebView() -> {
                            webView.goBack()
                            return true
                        }
                        finishIfInitUrlSet() -> return true
                    }
                }
                if (menuItem.itemId == R.id.action_help) {
                    // Every id is followed by a comma, so ["a","b"] becomes "a,b,". A null id is
                    // appended as the text "null".
                    var fineIdsStr = ""
                    for (fineId in fineIds) {
                        fineIdsStr += fineId + ","
                    }
                    val pageUrl = currentUrl

                    // The help page title is chosen by URL prefix. A null URL or an unknown URL
                    // gives "Старт".
                    val pageTitle = when {
                        pageUrl == null -> "Старт"
                        pageUrl.startsWith(paymentStr) -> "Подтверждение штрафов и ФИО"
                        pageUrl.startsWith("https://www.payanyway.ru/assistantWizard") -> "Ввод карты"
                        pageUrl.startsWith(
                            RphApi.getDomainFines(applicationContext, "https://%s/payment/progress")
                        ) -> "Обработка оплаты"
                        pageUrl.startsWith(
                            RphApi.getDomainFines(applicationContext, "https://%s/payment/fail")
                        ) -> "Оплата не прошла"
                        pageUrl.startsWith(
                            RphApi.getDomainFines(applicationContext, "https://%s/payment/successful")
                        ) -> "Успешная оплата"
                        else -> "Старт"
                    }
                    ActivitySupportQuestions.start(
                        this@FinesPay, 5,
                        pageTitle, null, null, fineIdsStr, null
                    )
                    return true
                }
                return false
            }
        }, this)
    }

    /**
     * Retry from the error layout. Without a device id, it either reloads through retryLoad or
     * re-checks wallet readiness first, depending on servicesAvailable. With a device id, the
     * redirect page, a blank page or the app payment URL is rebuilt through loadPaymentPageNow,
     * and any other page is reloaded in place.
     */
    private fun onBackClick(v: View) {
        binding.errorLayout.errorContainer.visibility = View.GONE
        if (deviceId == null || deviceId == "") {
            if (servicesAvailable) {
                retryLoad()
            } else {
                checkReadyToPay()
            }
        } else {
            if (webView.url!!.startsWith(paymentStr)
                || webView.url == "about:blank"
                || webView.url == RphApi.getDomainFines(applicationContext, "https://%s/payment/?app")
            ) {
                if (servicesAvailable) {
                    this@FinesPay.loadPaymentPageNow()
                } else {
                    checkReadyToPay()
                }
            } else {
                webView.visibility = View.VISIBLE
                webView.reload()
            }
        }
    }

    /**
     * Called from pageReady and from processPaymentToken, which can run off the UI thread, so the
     * JavaScript call is posted to webView. Without payUserInfo, the token is dropped and the
     * loading status is cleared.
     */
    private fun startAndroidPayFlow() {
        if (payUserInfo != null) {
            this@FinesPay.webView
                .post { requestGoogleWalletToken() }
        } else {
            token = ""
            removeLoadingStatus(LoadingStatus.LoadingGPay)
        }
    }

    /**
     * Abandonment and card input reports are sent only for the fines and toll flows, and never
     * from the two tax screens.
     */
    private fun isFinesOrTollFlow(): Boolean {
        return this.taxDetailMode || this.tollRoad
    }

    private fun isAssistantWizardPage(): Boolean {
        return currentUrl != null && currentUrl!!.startsWith(
            "https://www.payanyway.ru/assistantWizard"
        )
    }

    /**
     * The error layout is shown first and then the failure is reported with the code, description
     * and URL.
     */
    private fun reportError(errorCode: Int, description: String, failingUrl: String) {
        showErrorLayout(errorCode)
        ArticleStorage.reportPaymentPageLoadError(errorCode, description, failingUrl)
    }

    /**
     * An empty value means the id is not known yet, and retryLoad then fetches it.
     */
    private var deviceId: String? = ""
    /**
     * A Base64 wallet token waiting to be delivered to the page. An empty string means there is
     * none.
     */
    private var token: String = ""
    private var mayLogSuccessPay = true
    /**
     * When this is non-empty, it is loaded directly instead of the generated redirect page, and
     * back goes through MainActivity.
     */
    private var initUrl: String = ""
    /**
     * -1 means no order. Any other value is reported with reportPaidPost after a successful fines
     * payment.
     */
    private var fromOrderOpen = -1
    private var payFrom = "Оплата штрафа"
    private var orderIds: ArrayList<String?> = ArrayList()
    private var amount: String = ""
    private var amountLabel: String = ""
    private var profit: String = ""
    private var taxDetailMode: Boolean = true
    private var fromPage: String = ""
    private var fineIds: ArrayList<String?> = ArrayList()

    /**
     * Uses the cached short device id if there is one. If it is empty, the id is fetched on a new
     * background thread, because that is a network request.
     */
    private fun retryLoad() {
        binding.progressBar.visibility = View.VISIBLE

        deviceId = ImageUtils.getShortDeviceId(applicationContext)

        if (deviceId == "") {
            Thread { loadDeviceIdAndFines() }.start()
        } else {
            this@FinesPay.loadPaymentPageNow()
        }
    }

    /**
     * Loads the device id and the fines, then opens the payment page, or shows the error
     * layout on a request error.
     */
    private fun loadDeviceIdAndFines() {
        try {
            // This runs on the worker thread. Only HttpHelper.RequestException is caught. Both
            // results return to the UI thread because the WebView and the views may only be
            // touched there.
            deviceId = RphApi
                .loadDeviceId(applicationContext)
            FinesApiRetrofit.saveShortDeviceId(
                applicationContext, deviceId,
                false
            )
            runOnUiThread { this.showPaymentPageOnUi() }
        } catch (ex: HttpHelper.RequestException) {
            runOnUiThread { showNetworkError() }
        }
    }

    private fun showPaymentPageOnUi() {
        loadPaymentPageNow()
    }

    private fun showNetworkError() {
        // hide progress and show the error page
        binding.progressBar.visibility = View.GONE
        // -123 is the code shown in the phone error text for this failure.
        showErrorLayout(-123)
    }

    private fun loadPaymentPageNow() {
        // While a pay error URL is configured, the method returns without loading anything and
        // leaves the current view as it is.
        if (!StringUtils.isEmpty(MapsProvider.getPayErrorUrl(applicationContext))) {
            return
        }
        if (StringUtils.isEmpty(initUrl)) {
            // Each device check becomes a "1" or "0" flag in the generated page, along with the
            // fine ids, the device id and the ready-to-pay flag.
            val isFingerPrintOnline = FingerprintUtils.isReady(applicationContext)
            val isVpnOnline = ImageUtils.isVpnActive(applicationContext)
            val isSberbankInstalled = BrowserLauncher.isAppInstalled(
                applicationContext, "ru.sberbankmobile")
            val fingerPrintOnlineFlagStr = if (isFingerPrintOnline) "1" else "0"
            val vpnActivityFlagStr = if (isVpnOnline) "1" else "0"
            val sberbankInstalledFlagStr = if (isSberbankInstalled) "1" else "0"
            val readyToPayFlagStr = getReadyToPayFlagString()

            // install data into webView
            val data = buildRedirectHtml(
                applicationContext,
                fineIds,
                deviceId,
                fingerPrintOnlineFlagStr,
                vpnActivityFlagStr,
                sberbankInstalledFlagStr,
                readyToPayFlagStr,
                "0"
            )
            // The generated HTML is loaded with a null base URL, so the WebView has no page origin
            // for it.
            webView
                .loadDataWithBaseURL(null, data, "text/html", "UTF-8", null)
            showLoadingOffer(loadingOfferLayout)
            ArticleStorage.reportApplePayAvailable(isReadyToPayFlag)
        } else {
            if (!paymentPushLoged) {
                paymentPushLoged = true
                ArticleStorage.reportPaymentRenewalPush()
            }
            // The initUrl branch skips the generated page, and the renewal push is reported once
            // per screen.
            webView.loadUrl(this.initUrl)
        }
    }

    /**
     * startAndroidPayFlow posts this only when payUserInfo is set. The script's result is passed
     * to handleWalletToken, which ignores it and uses the stored token.
     */
    private fun requestGoogleWalletToken () {
        webView.evaluateJavascript(
            getString(
                R.string.google_wallet_token_server_format, payUserInfo!!.getFirstValue(),
                payUserInfo!!.getSecondValue())
        ) { this@FinesPay.handleWalletToken(it) }
    }

    /**
     * With no stored token, only the loading status is cleared. Otherwise the token is sent to the
     * page and reported. A failure shows code 106. In both of those cases the token is cleared
     * afterwards.
     */
    private fun handleWalletToken (ignoredServerInfo: String?) {
        if (StringUtils.isEmpty(token)) {
            removeLoadingStatus(LoadingStatus.LoadingGPay)
            return
        }

        try {
            WebViewUtils.runJs(
                webView,
                getString(R.string.google_wallet_token_format, token)
            )
            ArticleStorage.reportAndroidPayToken()
            removeLoadingStatus(LoadingStatus.LoadingGPay)
        } catch (ex: Exception) {
            removeLoadingStatus(LoadingStatus.LoadingGPay)
            showErrorCode(106)
        }
        token = ""
    }

    /**
     * Phones get a message that includes the error code, and other devices get generic network
     * text. The WebView is hidden in both cases.
     */
    private fun showErrorLayout(errorCode: Int) {
        webView.visibility = View.GONE
        val isPhone = ImageUtils.isPhone(applicationContext)
        if (isPhone) {
            binding.errorLayout.errorTitle.setText(R.string.NetworkMistakeTitle)
            val message = getString(R.string.NetworkMistakeDescCommonCode, errorCode)
            binding.errorLayout.errorDescription.text = message
        } else {
            binding.errorLayout.errorTitle.setText(R.string.NetworkMistakeTitleNet)
            binding.errorLayout.errorDescription.setText(R.string.NetworkMistakeDescNet)
        }
        binding.errorLayout.errorContainer.visibility = View.VISIBLE
    }

    /**
     * Posts the paid fine ids as an event and hands them to the document storage.
     *
     * @param list list of fine gis ids
     */
    private fun submitPaidFinesToServer(list: List<String>) {
        // EventBus subscribers of UpdatePaidStatusMessage receive the ids first, and then the same
        // ids are passed to removeGisIds.
        EventBus.getDefault().post(UpdatePaidStatusMessage(list))
        DocInfoFormatter.getInstance(this.applicationContext).removeGisIds(list)
    }

    /**
     * Assigned first thing in onCreate. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FinesPayBinding

    companion object {
        /**
         * Create activity start intent for any caller context.
         */
        fun createIntent(
            context: Context,
            fromPush: Boolean,
            fromOrderOpen: Int,
            payFrom: String?,
            fromPage: String?,
            fineIds: ArrayList<String?>,
            orderIds: ArrayList<String?>,
            amount: String?,
            amountLabel: String?,
            profit: String?,
            initUrl: String?,
            isTollRoad: Boolean = false,
        ): Intent {
            val intent = Intent(context, FinesPay::class.java)
            // The keys must match the reads in onCreate. The amount label goes under the
            // empty-string key.
            intent.putExtra("fineIds", fineIds)
            intent.putExtra("orderId", orderIds)
            intent.putExtra("amount", amount)
            intent.putExtra("", amountLabel)
            intent.putExtra("profit", profit)
            intent.putExtra("fromPush", fromPush)
            intent.putExtra("fromOrderOpen", fromOrderOpen)
            intent.putExtra("payFrom", payFrom)
            intent.putExtra("fromPage", fromPage)
            intent.putExtra("initUrl", initUrl)
            intent.putExtra("toll_road", isTollRoad)
            return intent
        }

        fun launchFromFineInfo(
            context: Context,
            fineInfo: MyFineInfo,
            fromPush: Boolean,
            fromOrderOpen: Int,
            payFrom: String?,
            fromPage: String?,
            activityResultLauncher: ActivityResultLauncher<Intent>,
        ) {
            val fineGisIdsList = ArrayList<String?>()
            fineGisIdsList.add(fineInfo.getGisId())
            val fineDecreeIdsList = ArrayList<String?>()
            fineDecreeIdsList.add(fineInfo.getDecreeID())
            val fineIntent = createIntent(
                context, fromPush, fromOrderOpen, payFrom, fromPage,
                fineGisIdsList, fineDecreeIdsList, fineInfo.getAmount(),
                fineInfo.getFullAmount(), fineInfo.getProfit(), "",
                fineInfo.isTollRoad()
            )
            activityResultLauncher.launch(fineIntent)
        }

        fun launchFromFines(
            activity: Activity, fineIds: ArrayList<String?>,
            orderIds: ArrayList<String?>, amount: Double,
            fullAmount: Double, profit: Double,
            multiCheck: Boolean, fromPush: Boolean,
            fromPage: String?, isTollRoad: Boolean
        ) {
            val fromOrderOpen = -1
            // multiCheck selects the payFrom label for the multi-check flow. The screen is started
            // without a result callback.
            val payFrom = if (multiCheck) "Множ. проверка и оплата" else "Оплата штрафа"
            val intent = createIntent(
                activity,
                fromPush,
                fromOrderOpen,
                payFrom,
                fromPage,
                fineIds,
                orderIds,
                String.format(
                    "%.2f",
                    amount
                ),
                String.format("%.2f", fullAmount),
                String.format("%.2f", profit),
                "",
                isTollRoad
            )
            activity.startActivity(intent)
        }
    }
}
