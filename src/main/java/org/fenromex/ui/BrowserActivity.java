/*
 * Shows a web page or a bundled asset page in a WebView with its own error panel, and offers
 * static launchers that pack site_url, site_title and open_site_in_app into the intent. onCreate
 * reads those extras, binds views, configures the WebView and attaches a client. The client's
 * callbacks switch between the page and the error panel and decide which links stay in the app.
 * errorOccurred, sslErrorOccurred, lastUrl and pageLoadCount are shared between those callbacks to
 * decide when an earlier error counts as cleared. Back presses walk the WebView history first, and
 * WebView state survives recreation.
 */
package main.java.org.fenromex.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uxcam.UXCam;

import org.fenromex.ui.activity.ActivityWithWebView;

import common.LinkTracker;
import common.ProgressChromeClient;
import app.core.StringUtils;
import common.NetworkUtils;
import common.BrowserUtils;
import common.SupportUtils;
import common.ActivityWebViewClient;

import org.fenromex.R;

public class BrowserActivity extends ActivityWithWebView implements View.OnClickListener {
    

    /**
     * Tracks the open first, then opens the remote appeal help page with its links sent to the
     * external browser.
     */
    public static void openAppealHelp(Activity activity) {
        if (activity != null) {
            LinkTracker.trackAppealHelpOpen();
            openUrl(activity, activity.getString(R.string.FormFromFineWasWrong),
                    "https://fines.example/static/how_to_appeal.html", false);
        }

    }

    /**
     * Without a network, the bundled asset page is shown instead of the remote one, under a
     * different title string.
     */
    public static void openGuaranteePage(Activity activity, String fineId) {
        if (activity != null) {
            LinkTracker.trackGuaranteePageOpen(fineId);
            if (NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
                openUrl(activity, activity.getString(R.string.FormGuaranteePageTitle),
                        "https://fines.example/static/payment_fine.html", false);
            } else {
                openAssetPage(activity, activity.getString(R.string.FormGuaranteePageTitleNew), "about_safe_pay.html");
            }
        }
    }

    /**
     * With openInApp false, http and https links tapped on the page open in the external browser
     * rather than in this WebView.
     */
    public static void openUrl(final Activity activity, final String siteTitle, String url, boolean openInApp) {
        if (activity != null) {
            Intent intent = new Intent(activity, BrowserActivity.class);
            intent.putExtra("site_url", url);
            intent.putExtra("site_title", siteTitle);
            intent.putExtra("open_site_in_app", openInApp);
            activity.startActivity(intent);
        }
    }

    /**
     * Builds a file URL under the app's httppages asset folder. open_site_in_app is not put, so
     * onCreate reads its default of true.
     */
    public static void openAssetPage(Activity activity, String siteTitle, String asset) {
        if (activity != null) {
            Intent intent = new Intent(activity, BrowserActivity.class);
            intent.putExtra("site_url", "file:///android_asset/httppages/" + asset);
            intent.putExtra("site_title", siteTitle);
            activity.startActivity(intent);
        }
    }

    final String httpsPrefix = "https://";
    final String httpPrefix = "http://";

    private String siteUrl;
    private boolean openInApp = true;

    private String orderId = "";
    /**
     * True when the intent carried a non-empty order_id. It shows the mail button and stops page
     * titles from replacing the toolbar title.
     */
    private boolean hasOrderId = false;

    private ProgressBar progressBar;
    private ActionBar actionBar;
    private View errorView;
    private TextView errorTitleView;
    private TextView errorDescView;
    private View sendToMailButton;
    /**
     * Set by the error callbacks and cleared in onPageFinished. While set, finished loads keep the
     * error panel in place of the page.
     */
    private boolean errorOccurred = false;
    private boolean sslErrorOccurred = false;
    private String lastUrl;
    /**
     * Reset at each page start and raised in onPageFinished; it is used only to decide when errors
     * are cleared.
     */
    private int pageLoadCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.browser_activity);
        webView = (WebView) findViewById(R.id.webView);
        // Asks UXCam to hide this screen and the WebView from recordings; onDestroy turns screen
        // hiding off again.
        UXCam.occludeSensitiveScreen(true);
        UXCam.occludeSensitiveView(webView);
        progressBar = (ProgressBar) findViewById(R.id.pbSiteLoad);

        errorView = findViewById(R.id.error);
        errorTitleView = (TextView) findViewById(R.id.tvErrorTitle);
        errorDescView = (TextView) findViewById(R.id.tvErrorDesc);
        sendToMailButton = findViewById(R.id.btnSendToMail);
        findViewById(R.id.btnReload).setOnClickListener(this);


        // Read without a null check, so the activity must be started with extras; every launcher
        // here puts site_url. None of them puts order_id, so for them hasOrderId is false.
        final Bundle extras = getIntent().getExtras();

        this.siteUrl = extras.getString("site_url");
        this.orderId = extras.getString("order_id");
        String siteTitle = extras.getString("site_title");
        this.openInApp = extras.getBoolean("open_site_in_app", true);

        hasOrderId = !StringUtils.isEmpty(orderId);
        if (hasOrderId) {
            sendToMailButton.setVisibility(View.VISIBLE);
            sendToMailButton.setOnClickListener(this);
            LinkTracker.trackSendToMailShown();
        } else {
            sendToMailButton.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(siteTitle)) {
            siteTitle = getString(R.string.BrowserActivityDefaultMessage);
        }


        // Установка тулбара
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(siteTitle);
        setSupportActionBar(toolbar);
        this.actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        initWebView();

        WebSettings settings = webView.getSettings();

        // Scale 1 with overview mode and a wide viewport starts the page zoomed out to its full
        // width. Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webView.setInitialScale(1);
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        webView.setWebViewClient(new ActivityWebViewClient(this) {
            @Override
            public void onReceivedError(WebView view, final int errorCode, final String description,
                                        final String failingUrl) {

                // Picks the error text by network state: a general failure message when online, a
                // connection message when offline.
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    errorTitleView.setText(R.string.NetworkMistakeTitle);
                    errorDescView.setText(R.string.NetworkMistakeDescCommon);
                } else {
                    errorTitleView.setText(R.string.NetworkMistakeTitleNet);
                    errorDescView.setText(R.string.NetworkMistakeDescNet);
                }

                errorView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                errorOccurred = true;
            }

            // Hides both the page and the progress bar and sets both flags. sslErrorOccurred lets
            // the next finished load clear the error.
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, final SslError err) {
                super.onReceivedSslError(view, handler, err);

                errorOccurred = true;
                sslErrorOccurred = true;

                webView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

                errorTitleView.setText(R.string.NetworkMistakeTitleNet);
                errorDescView.setText(R.string.NetworkMistakeDescSsl);
                errorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                pageLoadCount = 0;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                // The toolbar takes the page title only when that title is non-empty, no error is
                // pending and there is no order id.
                if (view.getTitle() != null && !view.getTitle().equals("")
                        && !errorOccurred
                        && !hasOrderId) {
                    actionBar.setTitle(view.getTitle());
                }
                // On newer versions the count rises only when the same URL finishes again. On
                // KitKat and older it rises on every finish.
                if (url.equals(lastUrl) || Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    pageLoadCount++;
                }
                lastUrl = url;
                // This check runs before the reset below, so a load that clears the flags still
                // leaves the error panel shown until the next finish.
                if (!errorOccurred) {
                    webView.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                }

                // сброс ошибки при успешной загрузке страницы
                if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
                        && (pageLoadCount > 0)
                        || (pageLoadCount == 2) || sslErrorOccurred) {
                    errorOccurred = false;
                    sslErrorOccurred = false;
                }
            }

            // http and https links go to the superclass when openInApp is true, and to the
            // external browser otherwise. In the shtrafyrphone scheme, three touch_id URLs go to
            // the superclass and write_to_support opens support; any other URL in that scheme is
            // consumed without loading. All other schemes open in the external browser.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.startsWith(httpPrefix) || url.startsWith(httpsPrefix)) {
                    if (openInApp) {
                        return super.shouldOverrideUrlLoading(view, url);
                    } else {
                        BrowserUtils.openInBrowser(BrowserActivity.this, url);
                        return true;
                    }
                } else if (url.startsWith("shtrafyrphone://")) {
                    if (url.equals("shtrafyrphone://touch_id_auth")
                            || url.equals("shtrafyrphone://touch_id_save")
                            || url.equals("shtrafyrphone://touch_id_key_check")) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                    if (url.equals("shtrafyrphone://write_to_support")) {
                        final Activity activity = BrowserActivity.this;
                        SupportUtils.writeToSupport(activity);
                        return true;
                    }
                } else {
                    BrowserUtils.openInBrowser(BrowserActivity.this, url);
                    return true;
                }
                return true;
            }
        });
        webView.setWebChromeClient(new ProgressChromeClient(progressBar));

        // On recreation, the saved WebView state, including its history, replaces a fresh load of
        // siteUrl.
        if (savedInstanceState == null) {
            webView.loadUrl(siteUrl);
        } else {
            webView.restoreState(savedInstanceState);
        }

    }


    @Override
    public void onBackPressed() {
        // Back walks the WebView history before closing the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.browser_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh reloads the page, and the item is still passed to super.
        if (item.getItemId() == R.id.refreshBrowser) {
            webView.reload();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved into the same bundle that onCreate restores from.
        webView.saveState(outState);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // Only reachable when hasOrderId made the button visible; opens the receipt screen for
            // orderId with mode type 1.
            case R.id.btnSendToMail:
                // Отослать чеки на почту
                ActivityReceipt_.newBuilder(BrowserActivity.this).setFineId(orderId)
                        .setModeType(1).start();
                break;

            case R.id.btnReload:
                webView.reload();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // An exception while turning occlusion off is ignored, so super.onDestroy always runs.
        try {
            UXCam.occludeSensitiveScreen(false);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }
}
