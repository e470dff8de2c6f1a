/*
 * Hosts an in-app WebView screen that either loads a plain page address or builds an insurance,
 * credit or fine-payment address from a device short id fetched before loading. The intent extras
 * written by the companion builders are read once in onCreate into fields that the WebView client,
 * the URL builders and the menu all share. Navigation runs through handleUrl, which routes each
 * link to the WebView, an external app, the chat screen or the fine order screen. Load results
 * toggle the error layout through the hasLoadError and loadFailed flags. Page file inputs flow
 * from the chrome client through the camera permission check to openFileChooser and back through
 * one of two result launchers.
 */
package org.fenromex.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import app.core.ArticleStorage as AnalyticsHelper
import app.core.AppDispatchers
import app.core.ImageUtils as AppUtils
import app.core.BrowserLauncher
import app.core.FileChooserChromeClient
import app.core.ImageUtils
import app.core.JsConstants
import androidx.core.view.MenuProvider
import app.core.PermissionUtils
import app.core.PreferencesProvider
import app.core.BaseWebViewClient as RedirectWebViewClient
import app.core.RegNumberHelper
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission as RequestPermissionContract
import app.core.ResourceUtils
import app.core.SharingDataStore
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult as StartActivityForResultContract
import app.core.StringUtils
import app.core.TextHelper
import app.core.WebViewUtils
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Formatter
import org.fenromex.R
import org.fenromex.data.items.fine.MyFineInfo
import org.fenromex.ui.activity.fines.ActivityOrderPdf
import org.fenromex.utils.helper.OsagoHelper
import org.fenromex.utils.rest.FinesApiRetrofit
import org.fenromex.utils.rest.HttpHelper
import org.fenromex.utils.rest.RphApi

open class BrowserActivity : ActivityWithWebView() {
    /**
     * When true, loadSiteUrl appends short_id to whatever address came in site_url, and the page
     * counts as a short id flow even when it is not one of the named keys.
     */
    private var addShortId: Boolean = false
    /**
     * Holds either a real address or one of the keys that loadSiteUrl expands, such as pay_fine or
     * insurance_kasko; with addShortId it is rewritten in place to carry the id.
     */
    private var siteUrl: String? = null
    private var startMain: Boolean = false
    private var openInApp: Boolean = true
    private var showTitle: Boolean = true
    private var ignoreSslErrors: Boolean = false
    /**
     * Saved in onSaveInstanceState and read back in onCreate, so the load event for a company is
     * reported once per screen even after recreation.
     */
    private var osagoCompanyLogged: Boolean = false
    private var companyName: String? = null
    private lateinit var errorView: View

    private lateinit var errorTitleView: TextView
    private lateinit var errorDescView: TextView
    private lateinit var loadingLayout: View

    /**
     * Set only by SSL errors; it lets onPageFinished clear the error state on the next finished
     * page even when the same address did not load twice.
     */
    private var loadFailed: Boolean = false
    /**
     * Set by both network and SSL errors. While it is true, onPageFinished keeps the error layout
     * visible and does not copy the page title.
     */
    private var hasLoadError: Boolean = false
    private var osagoType: Int = 1
    private var isOsagoFlow: Boolean = false
    private var fromSource: String = ""
    private var titleLocked = false
    private val sharingData: SharingDataStore by lazy { SharingDataStore(applicationContext) }
    private var shortId: String? = null
    private var fineInfo: MyFineInfo? = null
    /**
     * Set as a side effect of isStartedAsRoot; the pay-fine branch of handleUrl then stops
     * starting the order screen.
     */
    private var exitRequested = false
    /**
     * Lets the promo script run only on the first start of its page in this screen instance.
     */
    private var sravniPromoPending = true
    private var lastUrl: String? = null
    /**
     * Reset to 0 on every page start and raised to 1 when a page finishes at the same address as
     * the previous finish; a value above 0 clears the error flags.
     */
    private var pageLoadCount = 0
    /**
     * Picks the launcher in openFileChooser: 543 goes to the single-Uri launcher, and any other
     * value, including this default, goes to the array launcher.
     */
    private var fileChooserRequestCode = 432

    private lateinit var cameraPermissionLauncher: ActivityResultLauncher<String>

    /**
     * Written by createImageCaptureIntent before the camera starts. Both launchers fall back to it
     * when the result has no data Uri, because the camera writes into this file instead of
     * returning one.
     */
    private var photoUri: Uri? = null
    private lateinit var progressBar: ProgressBar
    private var chromeClient: FileChooserChromeClient? = null

    private lateinit var imageLauncher: ActivityResultLauncher<Intent>
    private lateinit var imageLauncherOld: ActivityResultLauncher<Intent>


    /**
     * Steps back through WebView history first. With no history it goes to the main screen only
     * when isStartedAsRoot allows it, and otherwise closes the screen.
     */
    override fun onBackAction() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else if (isStartedAsRoot()) {
            returnToMain()
        } else {
            finish()
        }
    }

    override fun onPreCreate() {
        super.onPreCreate()

        // Every branch ends in openFileChooser, so the page's file input always gets a chooser.
        // When permission is refused and no rationale may be shown, the chooser has no camera
        // entry and a toast explains why.
        cameraPermissionLauncher = registerForActivityResult(RequestPermissionContract()) { granted ->
            if (granted) {
                onFileChooserRequested()
            } else if (!PermissionUtils.shouldShowRationale(this, android.Manifest.permission.CAMERA)) {
                openFileChooser()
                ResourceUtils.showToast(this, R.string.PermissionCameraShareFail)
            } else {
                openFileChooser()
            }
        }

        // Answers the array-style WebView file callback. It passes the picked content Uri, or the
        // camera photo Uri, or null when cancelled, so the pending request is always answered. It
        // then drops the callback so the next chooser can register a new one.
        imageLauncher = registerForActivityResult(StartActivityForResultContract()) { result ->
            if (chromeClient?.let { it.filePathCallback != null } == true) {
                var results: Array<Uri>? = null
                if (isResultOk(result)) {
                    val data = result.data
                    if (data != null && data.dataString != null) {
                        results = arrayOf(Uri.parse(data.dataString))
                    } else if (photoUri != null) {
                        results = arrayOf(photoUri!!)
                    }
                }

                chromeClient!!.filePathCallback!!.onReceiveValue(results)
                chromeClient!!.filePathCallback = null
            }
        }

        // Same as the array launcher but for the single-Uri upload callback used when
        // fileChooserRequestCode is 543. When the result is OK without data it hands back the
        // camera photo Uri.
        imageLauncherOld = registerForActivityResult(StartActivityForResultContract()) { result ->
            if (chromeClient?.let { it.uploadMessage != null } == true) {
                var resultData: Uri? = null
                if (isResultOk(result)) {
                    val data = result.data
                    resultData = if (data != null) data.data else photoUri
                }

                chromeClient!!.uploadMessage!!.onReceiveValue(resultData)
                chromeClient!!.uploadMessage = null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The back handler is registered before any views exist, so onBackAction can run as soon
        // as the screen is shown. onBackAction uses webView, which is set only further down.
        registerBackHandler()

        if (savedInstanceState != null) {
            osagoCompanyLogged = savedInstanceState.getBoolean("osago_company_logged", false)
        }

        val intent = intent
        companyName = intent.getStringExtra("company_name")
        osagoType = intent.getIntExtra("osago_type", 1)
        fromSource = TextHelper.orUnknown(intent.getStringExtra("from"))
        // The local-push and widget open events are skipped when restored is true, so recreating
        // the screen does not report the same opening twice.
        if (!restored && "Лок.пуш ОСАГО" == fromSource) {
            AnalyticsHelper.reportLocalPushOsagoOpened()
        }
        // The fine is needed only by the pay_fine key, where loadSiteUrl dereferences it without a
        // check.
        fineInfo = ResourceUtils.readExtra(intent, "fineInfo", MyFineInfo::class.java)
        siteUrl = intent.getStringExtra("site_url")
        startMain = intent.getBooleanExtra("start_main", false)
        showTitle = intent.getBooleanExtra("show_title", true)
        ignoreSslErrors = intent.getBooleanExtra("ignore_sl", false)
        var title = intent.getStringExtra("site_title") ?: ""
        openInApp = intent.getBooleanExtra("open_site_in_app", true)
        addShortId = intent.getBooleanExtra("add_short_id", false)
        setContentView(R.layout.browser_activity)
        webView = findViewById(R.id.webView)
        progressBar = findViewById(R.id.pbSiteLoad)
        errorView = findViewById(R.id.error)
        errorTitleView = findViewById(R.id.tvErrorTitle)
        errorDescView = findViewById(R.id.tvErrorDesc)
        loadingLayout = findViewById(R.id.loadingLayout)
        AnimationActivity.showLoading(this, loadingLayout, getString(R.string.loading_title))
        findViewById<View>(R.id.btnReload).setOnClickListener { reloadPage() }
        // Only these two keys mark an OSAGO flow. That flag hides the browser menu, tags errors
        // for widget analytics and enables isForeignOsagoUrl.
        if ("agent_osago" == siteUrl || "osago_sravni" == siteUrl) {
            isOsagoFlow = true
            if (!restored) {
                AnalyticsHelper.reportOsagoWidgetOpened()
            }
        }

        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.BrowserActivityDefaultMessage)
        }
        setupToolbarWithTitle(title)
        WebViewUtils.setupSettings(webView.settings)
        // Both shouldOverrideUrlLoading overloads feed handleUrl, so links are routed the same way
        // on old and new WebView versions.
        webView.webViewClient = object : RedirectWebViewClient(this) {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A request with no URL becomes null, which makes handleUrl return false and
                // leaves the navigation to the WebView.
                val url = if (request != null && request.url != null) request.url.toString() else null
                return handleUrl(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return handleUrl(view, url)
            }

            override fun handleUrl(view: WebView?, url: String?): Boolean {
                if (view != null && url != null) {
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        // In the fine-payment flow, the first http or https navigation from the
                        // generated redirect page goes to the order screen with the link and the
                        // fine. Returning true keeps the WebView from loading it, even when
                        // exitRequested blocks the start.
                        if (isPayFine()) {
                            val intent = Intent(this@BrowserActivity, ActivityOrderPdf::class.java)
                            intent.putExtra("extra_pay_link", url)
                            intent.putExtra("fineInfo", fineInfo)
                            if (!exitRequested) {
                                startActivity(intent)
                                finish()
                            }
                            return true
                        }
                        // A page outside the partner widget host during an OSAGO flow counts as a
                        // payment page for analytics.
                        if (isForeignOsagoUrl(url)) {
                            AnalyticsHelper.reportPaymentPageOpened(url)
                        }
                        // With openInApp false, every web link leaves for an external browser,
                        // including the first one the page follows.
                        return if (openInApp) {
                            super.handleUrl(view, url)
                        } else {
                            BrowserLauncher.openExternal(this@BrowserActivity, url)
                            true
                        }
                    }
                    // Only these four app-scheme commands reach the base client, and the support
                    // command opens the chat. Any other app-scheme link is swallowed by returning
                    // true, so the WebView never tries to load it.
                    if (url.startsWith("shtrafyrphone://")) {
                        when (url) {
                            "shtrafyrphone://touch_id_key_check", "shtrafyrphone://touch_id_auth", "shtrafyrphone://touch_id_save", "shtrafyrphone://contest_form_completed" -> return super.handleUrl(view, url)

                            "shtrafyrphone://write_to_support" -> {
                                ActivityUseDesc.launchChat(this@BrowserActivity, "Браузер", null, null)
                                return true
                            }
                        }
                        return true
                    } else if (url.startsWith("intent://")) {
                        val intent: Intent
                        try {
                            intent = BrowserLauncher.parseIntentLink(url)
                            if (intent != null) {
                                if (applicationContext.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                    startActivity(intent)
                                } else {
                                    ResourceUtils.showToast(this@BrowserActivity, R.string.notFoundSuitableApp)
                                }
                            } else {
                                ResourceUtils.showToast(this@BrowserActivity, R.string.notFoundSuitableApp)
                            }
                            return true
                        } catch (e: Exception) {
                            ResourceUtils.showToast(this@BrowserActivity, R.string.OpenLinksMistake)
                            return true
                        }

                    } else {
                        BrowserLauncher.openExternal(this@BrowserActivity, url)
                        return true
                    }
                }
                // Reached only when the view or the URL is null. Returning false lets the WebView
                // handle the load itself.
                return false
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progressBar.visibility = View.VISIBLE
                // Reset here so that only a finish at the same address as the previous finish,
                // with no other start in between, raises the counter to 1.
                pageLoadCount = 0
                if ("https://www.sravni.ru/win-million-car/" == url && sravniPromoPending) {
                    WebViewUtils.applyScript(webView, JsConstants.SRAVNI_PROMO_SCRIPT)
                    sravniPromoPending = false
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                // The PDD version is stored only when the finished page equals the stored sharing
                // label, the same address openNewsArticle opens. With sharing code present, the
                // script result is parsed as an integer, and a result of 12 stores 12.
                if (!StringUtils.isNullOrEmpty(sharingData.label) && sharingData.label == url) {
                    val prefs = PreferencesProvider.get(applicationContext)
                    if (!StringUtils.isNullOrEmpty(sharingData.code)) {
                        webView.evaluateJavascript(
                            sharingData.code!!
                        ) { value ->
                            try {
                                val ver = Integer.parseInt(value)
                                prefs.edit().putInt("last_save_change_pdd_version", ver).apply()
                            } catch (e: Exception) {
                                savePddVersion(prefs)
                            }
                        }
                    } else {
                        savePddVersion(prefs)
                    }
                }

                // Any company-branded OSAGO page marks the pay form as shown on every finish. The
                // load analytics fire only once, guarded by osagoCompanyLogged.
                if (hasCompanyName()) {
                    val ctx = applicationContext
                    OsagoHelper.getPrefs(ctx).edit().putBoolean("osago_pay_form_show", true).apply()
                    if (!osagoCompanyLogged) {
                        osagoCompanyLogged = true
                        AnalyticsHelper.reportOsagoLoaded(ctx, companyName, osagoType)
                    }
                }

                if (isForeignOsagoUrl(url)) {
                    AnalyticsHelper.reportOsagoWidgetPayPage(url)
                }

                progressBar.visibility = View.GONE
                // A page title replaces the toolbar text only when no error is pending, the title
                // is not locked and the caller asked for titles.
                if (!StringUtils.isNullOrEmpty(view.title) && !hasLoadError) {
                    if (!titleLocked && showTitle) {
                        setToolbarTitle(view.title)
                    }
                }
                // Worked case: after a network error on address A, reloading A resets the counter
                // to 0 in onPageStarted, the finish at A raises it to 1, and the error flags are
                // cleared.
                if (url == lastUrl) {
                    pageLoadCount++
                }
                lastUrl = url
                // Visibility is decided before the flags are cleared below, so the finish that
                // clears them still keeps the error layout; the next finished page shows the
                // WebView.
                if (!hasLoadError) {
                    webView.visibility = View.VISIBLE
                    errorView.visibility = View.GONE
                }
                if (pageLoadCount > 0 || loadFailed) {
                    hasLoadError = false
                    loadFailed = false
                }
            }

            // Shows the error layout and reports the error, tagged by company when one is set or
            // as a widget error in an OSAGO flow. It also hides the initial loading overlay.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                showNetworkError(errorCode)
                val ctx = applicationContext
                if (hasCompanyName()) {
                    AnalyticsHelper.reportOsagoError(ctx, companyName, errorCode, description, osagoType)
                } else if (isOsagoFlow) {
                    AnalyticsHelper.reportOsagoWidgetError(errorCode, description)
                }
                loadingLayout.visibility = View.GONE
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // In this method ignoreSslErrors only decides whether the company SSL report is
                // sent; the error layout below is shown either way.
                if (ignoreSslErrors && hasCompanyName()) {
                    AnalyticsHelper.reportOsagoSslError(applicationContext, companyName, osagoType)
                }
                super.onReceivedSslError(view, handler, error)
                // Setting both flags keeps the SSL error layout up until onPageFinished sees a
                // repeated address or clears the flags because loadFailed was set.
                hasLoadError = true
                loadFailed = true
                webView.visibility = View.GONE
                progressBar.visibility = View.GONE
                errorTitleView.setText(R.string.NetworkMistakeTitleNet)
                errorDescView.setText(R.string.NetworkMistakeDescSsl)
                errorView.visibility = View.VISIBLE
                loadingLayout.visibility = View.GONE
                if (isOsagoFlow) {
                    AnalyticsHelper.reportOsagoWidgetError(-100, "Ошибка SSL")
                }
            }
        }
        val bar = progressBar
        val mainWebLayout = findViewById<ViewGroup>(R.id.mainWebLayout)
        val lin = findViewById<ViewGroup>(R.id.linBrowser)
        chromeClient = FileChooserChromeClient(this, bar, mainWebLayout, lin)
        webView.webChromeClient = chromeClient
        // A fresh start builds the address, fetching a short id first when needed. After
        // recreation, WebView state restores history instead, so no id request is repeated.
        if (savedInstanceState == null) {
            if (isAgentOrInsuranceFlow()) {
                startUrlWithShortId()
            } else {
                // Plain pages need a non-null site_url here, or this call throws.
                webView.loadUrl(siteUrl!!)
            }
        } else {
            webView.restoreState(savedInstanceState)
        }
        initDownloadListener()
        addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, inflater: MenuInflater) {
                // The refresh menu is not offered in OSAGO flows.
                if (!isOsagoFlow) {
                    inflater.inflate(R.menu.browser_menu, menu)
                }
            }

            override fun onMenuItemSelected(item: MenuItem): Boolean {
                when (item.itemId) {
                    android.R.id.home -> {
                        // Home is consumed in every case, but it leaves the screen only when the
                        // screen was started as the task root and asked to return to main.
                        if (isStartedAsRoot()) {
                            returnToMain()
                        }
                        return true
                    }

                    R.id.refreshBrowser -> {
                        reloadPage()
                        return true
                    }

                    else -> return false
                }
            }
        }, this)
    }

    /**
     * Fallback writer for the PDD version: it stores the sharing count only when it is positive,
     * so a count of 0 leaves any earlier saved version in place.
     */
    private fun savePddVersion(prefs: SharedPreferences) {
        if (sharingData.count > 0) {
            prefs.edit().putInt("last_save_change_pdd_version", sharingData.count).apply()
        }
    }

    /**
     * Besides the check, it also sets exitRequested, which the pay-fine branch of handleUrl reads.
     * The result is true only when start_main was passed and nothing sits below this screen in the
     * task.
     */
    private fun isStartedAsRoot(): Boolean {
        exitRequested = true
        return startMain && isTaskRoot
    }

    private fun returnToMain() {
        MainActivity.launch(this)
        finish()
    }

    /**
     * True for every key that loadSiteUrl expands, including pay_fine, and for any address when
     * add_short_id was passed. These flows must go through startUrlWithShortId rather than loading
     * site_url directly.
     */
    private fun isAgentOrInsuranceFlow(): Boolean {
        return ("agent_mini_kasko" == siteUrl
                || "agent_osago" == siteUrl
                || "auto_credit" == siteUrl
                || "osago_sravni" == siteUrl
                || isPayFine()
                || "insurance_travelling" == siteUrl
                || "insurance_accident" == siteUrl
                || "insurance_mortgage" == siteUrl
                || "insurance_realty" == siteUrl
                || "insurance_kasko" == siteUrl
                || addShortId)
    }

    private fun isShortIdFlow(): Boolean = isAgentOrInsuranceFlow()

    private fun isPayFine(): Boolean = "pay_fine" == siteUrl

    // Flows built with a short id are rebuilt from scratch when the id is still missing
    private fun reloadPage() {
        // pay_fine always takes this path, even with an id, because its page is generated HTML and
        // the rebuild recreates it from the fine.
        if (isShortIdFlow() && (StringUtils.isNullOrEmpty(shortId) || isPayFine())) {
            if (isPayFine()) {
                showView(loadingLayout)
            }
            startUrlWithShortId()
        } else {
            webView.reload()
        }
    }

    /**
     * Phones get a message with the numeric error code, and other devices get a generic network
     * text. Both hide the WebView and set hasLoadError so onPageFinished leaves the error layout
     * up.
     */
    private fun showNetworkError(errorCode: Int) {
        if (AppUtils.isPhone(applicationContext)) {
            errorTitleView.setText(R.string.NetworkMistakeTitle)
            errorDescView.text = getString(R.string.NetworkMistakeDescCommonCode, errorCode)
        } else {
            errorTitleView.setText(R.string.NetworkMistakeTitleNet)
            errorDescView.setText(R.string.NetworkMistakeDescNet)
        }
        errorView.visibility = View.VISIBLE
        webView.visibility = View.GONE
        hasLoadError = true
    }

    /**
     * Appends with "&", so it assumes the address already has a query. Both callers build theirs
     * from buildUtmParams, which starts with "?". The reg_number extra is normalized before it is
     * appended, and an empty or missing number leaves the address unchanged.
     */
    private fun appendPlateNumber(url: String): String {
        val num = intent.getStringExtra("reg_number")
        if (!StringUtils.isNullOrEmpty(num)) {
            return "$url&data-platenumber=" + TextHelper.normalizeCyrillicNoSpaces(num)
        }
        return url
    }

    /**
     * Public, so the file chooser client can pick which launcher openFileChooser uses for its next
     * request.
     */
    fun setFileChooserRequestCode(code: Int) {
        fileChooserRequestCode = code
    }

    /**
     * True only inside an OSAGO flow for addresses that do not start with the partner widget host
     * prefix.
     */
    private fun isForeignOsagoUrl(url: String): Boolean {
        return isOsagoFlow && !url.startsWith("https://widgets.example")
    }

    private fun hasCompanyName(): Boolean = !StringUtils.isNullOrEmpty(companyName)

    /**
     * A cached short id loads the page at once. Otherwise the id is fetched on the background
     * dispatcher, saved, and the page is loaded back on the main thread. The coroutine runs in
     * lifecycleScope, so it is cancelled if the screen is destroyed first.
     */
    private fun startUrlWithShortId() {
        shortId = AppUtils.getShortDeviceId(applicationContext)
        if (!StringUtils.isNullOrEmpty(shortId)) {
            loadSiteUrl()
            return
        }
        if (isPayFine()) {
            showView(loadingLayout)
        }
        lifecycleScope.launch {
            try {
                withContext(AppDispatchers.backgroundDispatcher) {
                    shortId = RphApi.getShortDeviceId(applicationContext)
                }
                FinesApiRetrofit.saveShortDeviceId(applicationContext, shortId, false)
                loadSiteUrl()
            } catch (e: HttpHelper.RequestException) {
                showNetworkError(e.code)
            }
        }
    }

    private fun onFileChooserRequested() {
        openFileChooser()
    }

    /**
     * Expands siteUrl into a real address, with shortId already set by startUrlWithShortId.
     */
    private fun loadSiteUrl() {
        val siteUrl = siteUrl
        if (addShortId) {
            if (siteUrl != null) {
                // The separator follows the existing query. An address without "?" gets
                // "?short_id=abc", and one that already has a query gets "&short_id=abc". The
                // result is stored back into the field.
                this.siteUrl = siteUrl + if (siteUrl.contains("?")) "&" else "?"
                this.siteUrl += "short_id=" + shortId
                webView.loadUrl(this.siteUrl!!)
            }
            return
        }
        if (siteUrl != null) {
            when (siteUrl) {
                "pay_fine" -> {
                    showView(loadingLayout)
                    // The fine's gis id goes into a one-item list for buildRedirectHtml, and the
                    // HTML is loaded with a null base URL. The first web link it opens is caught
                    // by handleUrl and sent to the order screen.
                    val squins = arrayListOf(fineInfo!!.gisId)
                    val html = buildRedirectHtml(
                        applicationContext,
                        squins,
                        shortId,
                        "0",
                        "0",
                        "1",
                        "0",
                        "1"
                    )
                    webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
                }

                "insurance_travelling" -> webView.loadUrl(
                    Formatter().format(
                        "https://insurance.example/vzr%s",
                        buildUtmParams(shortId, fromSource)
                    ).toString()
                )

                "insurance_mortgage" -> webView.loadUrl(
                    Formatter().format(
                        "https://insurance.example/strahovanie-ipoteki%s",
                        buildUtmParams(shortId, fromSource)
                    ).toString()
                )

                "insurance_realty" -> webView.loadUrl(
                    Formatter().format(
                        "https://insurance.example/strahovanie-nedvizhimosti%s",
                        buildUtmParams(shortId, fromSource)
                    ).toString()
                )

                "insurance_accident" -> webView.loadUrl(
                    Formatter().format(
                        "https://insurance.example/strahovanie-ns%s",
                        buildUtmParams(shortId, fromSource)
                    ).toString()
                )

                "insurance_kasko" -> {
                    // The kasko and OSAGO addresses get the plate number after the UTM query. The
                    // other insurance keys use buildUtmParams alone.
                    var kaskoUrl = Formatter().format(
                        "https://redirect.appmetrica.yandex.com/serve/TRACKING_ID%s",
                        buildUtmParams(shortId, fromSource)
                    ).toString()
                    kaskoUrl = appendPlateNumber(kaskoUrl)
                    webView.loadUrl(kaskoUrl)
                }

                "agent_mini_kasko" -> webView.loadUrl(buildMiniKaskoUrl(fromSource))
                "auto_credit" -> webView.loadUrl(buildCreditUrl())
                "osago_sravni" -> {
                    var osagoUrl = Formatter().format(
                        "https://insurance.example/osago%s",
                        buildOsagoUtmParams(shortId, fromSource)
                    ).toString()
                    osagoUrl = appendPlateNumber(osagoUrl)
                    webView.loadUrl(osagoUrl)
                }

                "agent_osago" -> webView.loadUrl(buildOsagoUrl(fromSource))
            }
        }
    }

    /**
     * With positional arguments, the URL-encoded platform JSON, the source and a URL-encoded
     * product preference fill slots 1 to 3. A null source is printed as the text null by
     * Formatter.
     */
    public fun buildMiniKaskoUrl(source: String?): String {
        return Formatter()
            .format(
                "https://widgets.example/widgets/?utm_source=%1\$s&utm_label=%2\$s-mkasko&b2c-params=%3\$s",
                buildPlatformParams(),
                source,
                TextHelper.urlEncode("{\"priorityProduct\":\"miniKasko\"}")
            )
            .toString()
    }

    public fun buildOsagoUrl(source: String?): String {
        return Formatter()
            .format(
                "https://widgets.example/widgets?utm_source=%1\$s&utm_label=%2\$s-osago",
                buildPlatformParams(),
                source
            )
            .toString()
    }

    public fun buildCreditUrl(): String {
        // A blank source falls back to services, so utm_label is never empty for credit pages.
        val source = if (TextHelper.isBlank(fromSource)) "services" else fromSource
        return Formatter()
            .format(
                "https://insurance.example/credit?short_id=%1\$s&utm_label=%2\$s&platform=android",
                shortId,
                source
            )
            .toString()
    }

    /**
     * For shortId abc it encodes the JSON object with short_id abc and platform android, so it can
     * be used as one query value.
     */
    public fun buildPlatformParams(): String {
        return TextHelper.urlEncode(
            Formatter().format("{\"short_id\":\"%s\",\"platform\":\"android\"}", shortId).toString()
        )
    }

    public fun buildOsagoUtmParams(shortId: String?, source: String?): String {
        // Adds a fixed version parameter after the UTM query that OSAGO addresses use.
        return buildUtmParams(shortId, source) + "&version=8.8.4"
    }

    public fun buildUtmParams(shortId: String?, source: String?): String {
        // For shortId abc and source main it returns
        // ?short_id=abc&utm_label=main&platform=android. It always starts with "?", so callers
        // append it to an address that has no query yet.
        return Formatter().format("?short_id=%1\$s&utm_label=%2\$s&platform=android", shortId, source).toString()
    }

    /**
     * Returns null when no temp file could be made, and openFileChooser then leaves the camera
     * out.
     */
    private fun createImageCaptureIntent(context: Context): Intent? {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(context.packageManager) == null) {
            return intent
        }

        var photoFile: File? = null
        try {
            photoFile = ImageUtils.createTempJpegFile(context)
            intent.putExtra("PhotoPath", photoUri)
        } catch (ignored: Exception) {
        }

        if (photoFile == null) {
            return null
        }

        // From Android 7, file URIs given to other apps throw, so a FileProvider content Uri is
        // used there. Its authority must match the provider declared in the manifest.
        photoUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                context,
                "org.fenromex.provider",
                photoFile
            )
        } else {
            Uri.fromFile(photoFile)
        }

        // The camera writes into this Uri, which is why the launchers read photoUri when the
        // result carries no data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        return intent
    }

    private fun openFileChooser() {
        // Gallery picking of images is the main intent, and the camera is offered as an extra
        // initial intent only while the CAMERA permission is held.
        val pickIntent = Intent(Intent.ACTION_CHOOSER)
        pickIntent.putExtra(Intent.EXTRA_TITLE, applicationContext.getString(R.string.DialogFileChooserTitle))

        val contentIntent = Intent(Intent.ACTION_GET_CONTENT)
        contentIntent.addCategory(Intent.CATEGORY_OPENABLE)
        contentIntent.setType("image/*")
        pickIntent.putExtra(Intent.EXTRA_INTENT, contentIntent)

        if (ContextCompat.checkSelfPermission(applicationContext, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            val context = applicationContext
            val cameraIntent = createImageCaptureIntent(context)
            pickIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, if (cameraIntent != null) arrayOf(cameraIntent) else arrayOf<Intent>())
        }

        // 543 marks a request from the single-file upload callback
        if (fileChooserRequestCode == 543) {
            imageLauncherOld.launch(pickIntent)
        } else {
            imageLauncher.launch(pickIntent)
        }
    }

    private fun requestCameraPermission() {
        cameraPermissionLauncher.launch(android.Manifest.permission.CAMERA)
    }

    /**
     * Public entry for file uploads. With permission granted it opens the chooser at once.
     * Otherwise it shows the rationale dialog when one is due and asks for permission when that
     * dialog is dismissed, or asks directly.
     */
    public fun showCameraRationale(message: String) {
        val camPermission = ContextCompat.checkSelfPermission(
            applicationContext, android.Manifest.permission.CAMERA
        )
        if (camPermission != PackageManager.PERMISSION_GRANTED) {
            if (PermissionUtils.shouldShowRationale(this, android.Manifest.permission.CAMERA)) {
                AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(R.string.CommonOk) { _, _ -> }
                    .setOnDismissListener { requestCameraPermission() }
                    .show()
            } else {
                requestCameraPermission()
            }
        } else {
            onFileChooserRequested()
        }
    }

    override fun onDestroy() {
        // The WebView is destroyed before the base class tears down the screen.
        webView.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Pausing the WebView with the screen stops page timers and media while the screen is
        // hidden.
        webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The logging flag is saved alongside WebView history, and onCreate restores both.
        outState.putBoolean("osago_company_logged", osagoCompanyLogged)
        webView.saveState(outState)
    }

    companion object {

        /**
         * Writes every extra that onCreate reads for a plain page. The optional add_short_id and
         * from extras are left to the callers.
         */
        fun createIntent(
            activity: Context,
            title: String?,
            url: String?,
            openInApp: Boolean = true,
            startMain: Boolean = false,
            showTitle: Boolean = true,
            ignoreSslErrors: Boolean
        ): Intent {
            val intent = Intent(activity, BrowserActivity::class.java)
            intent.putExtra("site_url", url)
            intent.putExtra("site_title", title)
            intent.putExtra("open_site_in_app", openInApp)
            intent.putExtra("start_main", startMain)
            intent.putExtra("show_title", showTitle)
            intent.putExtra("ignore_sl", ignoreSslErrors)
            return intent
        }

        fun createOsagoIntent(
            activity: Context,
            from: String?,
            number: String?,
            writeRegNumber: Boolean
        ): Intent {
            // The provider chosen by the server picks the flow. agent_app gives agent_osago, and
            // any other value, or no stored value, gives osago_sravni.
            val osagoProiver = OsagoHelper.getPrefs(activity).getString(
                "osago_last_provider_from_server",
                "sravni"
            )
            val osagoUrl: String =
                if ("agent_app" == osagoProiver) "agent_osago" else "osago_sravni"

            // OSAGO screens pass ignore_sl as true, which only switches on the company SSL
            // analytics in onReceivedSslError.
            val intent = createIntent(activity, activity.getString(R.string.OsagoStartTitleNew), osagoUrl, true, false, true, true)

            intent.putExtra("from", from)
            intent.putExtra("reg_number", number)
            if (writeRegNumber) {
                RegNumberHelper().saveRegNumber(activity, number)
            }
            return intent
        }

        /**
         * A null activity starts nothing, so callers may pass a screen that is already gone.
         */
        fun startWebActivity(
            activity: Activity?,
            title: String?,
            url: String?,
            openInApp: Boolean = true,
            startMain: Boolean = false,
            showTitle: Boolean = true,
            ignoreSslErrors: Boolean = false,
            source: String? = "",
            addShortId: Boolean = false,
        ) {
            if (activity != null) {
                val intent = createIntent(activity, title, url, openInApp, startMain, showTitle, ignoreSslErrors)
                intent.putExtra("from", source)
                intent.putExtra("add_short_id", addShortId)
                activity.startActivity(intent)
            }
        }

        fun openSite(activity: Activity, url: String?) {
            startWebActivity(
                activity = activity,
                title = "",
                url = url,
                openInApp = true,
                startMain = false,
                showTitle = true,
                ignoreSslErrors = false,
                source = "",
                addShortId = false,
            )
        }


        fun openOsago(activity: Activity, from: String?, regNumber: String? = null) {
            val intent = createOsagoIntent(activity, from, regNumber, true)
            activity.startActivity(intent)
        }

        /**
         * Opens the address stored as the sharing label, the same value onPageFinished compares
         * before saving the PDD version. Titles are off, so the toolbar keeps the fixed article
         * title.
         */
        fun openNewsArticle(activity: Activity, fromMain: Boolean, showDialogAfterClose: Boolean) {
            val context = activity.applicationContext
            val sharingData = SharingDataStore(context)

            startWebActivity(
                activity = activity,
                title = context.getString(R.string.main_new_article),
                url = sharingData.label,
                openInApp = true,
                startMain = fromMain,
                showTitle = false,
                ignoreSslErrors = false,
                source = "",
                addShortId = false
            )

            // The analytics event depends only on the flag; it does not wait for the screen to
            // close.
            if (showDialogAfterClose) {
                AnalyticsHelper.reportFillingFinishedNews()
            }
        }

        public fun openWithTitle(activity: Activity?, title: String?, url: String?, from: String?) {
            startWebActivity(
                activity = activity,
                title = title,
                url = url,
                openInApp = true,
                startMain = false,
                showTitle = true,
                ignoreSslErrors = false,
                source = from,
                addShortId = false
            )
        }

        /**
         * The app's about page on the site, beside its user agreement (/page/agreement/).
         */
        fun openAboutApp(activity: Activity, from: String?) {
            openWithTitle(
                activity,
                activity.getString(R.string.AboutForm_Title),
                RphApi.formatBaseUrl(activity.applicationContext, "https://%s/page/about/"),
                from
            )
        }

        /**
         * This address is the page onPageStarted injects the promo script into on its first start.
         */
        fun openOsagoRegistration(activity: Activity) {
            val url = "https://www.sravni.ru/win-million-car/"

            activity.startActivity(
                createIntent(
                    activity = activity,
                    title = activity.getString(R.string.ActivityOsagoRegistrationPageTitle),
                    url = url,
                    openInApp = true,
                    startMain = false,
                    showTitle = true,
                    ignoreSslErrors = false,
                )
            )
        }

        /**
         * The appeal page opens in an external browser, because openInApp is false and every web
         * link, including the first, leaves the app.
         */
        fun openFineAppeal(activity: Activity?) {
            if (activity != null) {
                AnalyticsHelper.reportFineDisputeWrongly()

                startWebActivity(
                    activity = activity,
                    title = activity.getString(R.string.FormFromFineWasWrong),
                    url = RphApi.formatBaseUrl(
                        activity.applicationContext,
                        "https://%s/static/how_to_appeal.html"
                    ),
                    openInApp = false,
                    startMain = false,
                    showTitle = true,
                    ignoreSslErrors = false,
                    source = ""
                )
            }
        }

        /** The server's page about a fine and its payment, from the fine's details screen. */
        fun openFineDetails(activity: Activity?, source: String?) {
            if (activity != null) {
                startWebActivity(
                    activity = activity,
                    title = activity.getString(R.string.fine_details_title),
                    url = RphApi.formatBaseUrl(
                        activity.applicationContext,
                        "https://%s/static/fine_details.html"
                    ),
                    openInApp = false,
                    startMain = false,
                    showTitle = true,
                    ignoreSslErrors = false,
                    source = source ?: ""
                )
            }
        }

        /**
         * The guarantee source goes to analytics only, and the screen itself is started with an
         * empty source.
         */
        public fun openGuaranteePage(activity: Activity?, source: String?) {
            if (activity != null) {
                AnalyticsHelper.reportFinePaymentGuarantees(source)

                startWebActivity(
                    activity = activity,
                    title = activity.getString(R.string.FormGuaranteePageTitle),
                    url = RphApi.formatBaseUrl(
                        activity.applicationContext,
                        "https://%s/static/payment_fine.html"
                    ),
                    openInApp = false,
                    startMain = false,
                    showTitle = true,
                    ignoreSslErrors = false,
                    source = ""
                )
            }
        }

        /**
         * JvmStatic lets Java callers reach it as a static method on the screen class.
         */
        @JvmStatic
        fun openInnHelp(activity: Activity?) {
            if (activity != null) {
                startWebActivity(
                    activity = activity,
                    title = activity.getString(R.string.SearchCompanyInnTitle),
                    url = RphApi.formatBaseUrl(
                        activity.applicationContext,
                        "https://fines.example/static/inn_kpp.html"
                    ),
                    openInApp = false,
                    startMain = false,
                    showTitle = true,
                    ignoreSslErrors = false,
                    source = ""
                )
            }
        }
    }


}
