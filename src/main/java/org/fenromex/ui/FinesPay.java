/*
 * Hosts the fines payment flow in a WebView and reacts to the portal pages it passes through.
 * setupWebView wires the page callbacks, the retry button and the download listener, then calls
 * initAndLoad, which gets a device id (from the server if none is stored) before loadPaymentForm
 * opens the form, either by auto-posting a generated HTML form or by loading a configured URL.
 * onPageFinished matches each newly finished URL by prefix to send analytics, fill the email
 * field, and record a successful payment once. The currentUrl, loadFailed, sslFailed, pageCounter
 * and successPending fields carry state between the page callbacks, the retry button, the back
 * handling and the help menu. Custom-scheme links from the page open history or saved cards,
 * collect paid fine ids, or close the screen with RESULT_OK.
 */
package main.java.org.fenromex.ui;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.my.tracker.MyTracker;
import com.uxcam.UXCam;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenromex.ui.activity.ActivityWithWebView;
import org.fenromex.data.items.fine.MyFineInfo;
import org.fenromex.utils.rest.FinesApiRetrofit;

import common.ApiErrors;
import common.AppInfo;
import common.AppSettings;
import app.core.BaseWebViewClient;
import common.DeviceIdReceivedEvent;
import common.DeviceIds;
import common.Dialogs;
import common.FinesPaidEvent;
import common.FinesPrefs_;
import common.Fingerprint;
import app.core.Logger;
import common.NetworkUtils;
import common.PayAnalytics;
import common.SavedCards;
import common.ServerApi;
import app.core.StringUtils;
import common.Support;
import common.TrackerJson;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import de.greenrobot.event.EventBus;
import o.jx;

import org.json.JSONObject;
import org.fenromex.R;

/**
 * Экран с формой для оплаты штрафов.
 */
@org.androidannotations.annotations.EActivity(R.layout.activity_fines_payment)
public class FinesPay extends ActivityWithWebView {

    /**
     * Each id becomes one ids[] input in the generated POST form, and the help menu joins them
     * into a comma-terminated string.
     */
    @org.androidannotations.annotations.Extra
    ArrayList<String> fineIds;  // Идентификаторы штрафов

    @org.androidannotations.annotations.Extra
    boolean sendReceipt;

    @org.androidannotations.annotations.Extra
    String uin;

    @org.androidannotations.annotations.Extra
    String docNumber;

    @org.androidannotations.annotations.Extra
    String amount;

    /**
     * A value of -1 means no payment index is sent to analytics on success.
     */
    @org.androidannotations.annotations.Extra
    int paymentIndex;

    @org.androidannotations.annotations.sharedpreferences.Pref
    FinesPrefs_ toggles;

    @org.androidannotations.annotations.ViewById(R.id.progressBar)
    ProgressBar progressBar;

    @org.androidannotations.annotations.ViewById(R.id.retry_button)
    View retryButton;

    @org.androidannotations.annotations.ViewById(R.id.errorView)
    View errorView;

    @org.androidannotations.annotations.ViewById(R.id.errorTitle)
    TextView errorTitle;

    @org.androidannotations.annotations.ViewById(R.id.errorDescription)
    TextView errorDescription;

    /**
     * The default applies when the caller passes no title, and an empty title is reset to the same
     * text before the success analytics call.
     */
    @org.androidannotations.annotations.Extra
    String paymentTitle = "Оплата штрафа";

    /**
     * An empty value makes initAndLoad request an id from the server; that request writes this
     * field from a background thread before the form loads.
     */
    String deviceId = "";

    private Context context;  // Текущий контекст
    private ProgressDialog loadingDialog;  // Диалог с информацией о процессе загрузки
    /**
     * Read again on every initAndLoad and posted as temp_id, so a retry picks up a fresh value.
     */
    private String tempId;

    /**
     * Set at the end of each onPageFinished, so that page-specific tracking runs only when the URL
     * changes; back handling and the help menu also use it.
     */
    private String currentUrl;  // Текущий адрес, загруженный на форме
    private final String logTag = "FinesPay";  // Имя для логов
    private boolean loadFailed = false;  // Срабатывает при невозможности загрузить страничку с формой
    private boolean sslFailed = false;  // То же самое, если причина в SSL
    /**
     * onPageStarted resets it to 0, and onPageFinished increments it; the error flags are cleared
     * only once it reaches the threshold checked at the end of onPageFinished.
     */
    private int pageCounter = 0; // Счётчик загрузок странички
    boolean successPending = true; // true - если оплата была, но она еще не обработана приложением
    private jx analytics;  // Для аналитики

    /**
     * Оплата одного штрафа
     */
    public static void startSinglePayment(Context context, MyFineInfo fineInfo, boolean sendReceipt, int fromOrderOpen,
        String payFrom) {

        // Wraps the fine's GIS id in a one-element list and fills uin, docNumber and amount from
        // getAmount, getFullAmount and getProfit as written; the screen is started with request
        // code 17.
        UXCam.addTagWithProperties("Оплата одного штрафа");
        ArrayList<String> fineIds = new ArrayList<>();
        fineIds.add(fineInfo.getGisId());
        FinesPay_.intent(context).fineIds(fineIds).uin(fineInfo.getAmount()).docNumber(fineInfo.getFullAmount())
                .amount(fineInfo.getProfit()).sendReceipt(sendReceipt).paymentIndex(fromOrderOpen).paymentTitle(payFrom)
                .startForResult(17);
    }

    // Показывает экран ошибки сети
    public void showNetworkError() {
        webView.setVisibility(View.GONE);
        // The online check picks the text: when a connection exists the error is treated as a
        // general one, and when there is none the no-network text is shown.
        if (NetworkUtils.isOnline(this.context)) {
            errorTitle.setText(R.string.NetworkMistakeTitle);
            errorDescription.setText(R.string.NetworkMistakeDescCommon);
        } else {
            errorTitle.setText(R.string.NetworkMistakeTitleNet);
            errorDescription.setText(R.string.NetworkMistakeDescNet);
        }
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * The progress bar is shown first and is hidden only by a finished page or by the failure
     * branch below.
     */
    public void initAndLoad() {
        progressBar.setVisibility(View.VISIBLE);
        tempId = DeviceIds.getTempId(context);
        deviceId = DeviceIds.getDeviceId(context);
        // With no stored device id the form can't be posted, so the id is fetched off the UI
        // thread and the form is loaded only after it arrives.
        if (deviceId.equals("")) {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The id is stored and announced over the EventBus before the form loads,
                        // so other listeners get it even if the page later fails.
                        deviceId = ServerApi.requestDeviceId(getApplicationContext());
                        FinesApiRetrofit.storeShortDeviceId(getApplicationContext(), deviceId, false);
                        EventBus.getDefault().post(new DeviceIdReceivedEvent(deviceId));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadPaymentForm();
                            }
                        });
                    } catch (ApiErrors.ResourceException e1) {
                        // A failed id request leaves deviceId empty, so the retry button goes
                        // through initAndLoad again instead of reloading the page.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                showNetworkError();
                            }
                        });
                    }
                }
            })).start();
        } else {
            loadPaymentForm();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        analytics = jx.a(this);
        context = getApplicationContext();
        // Only a fresh start logs "Open pay form"; an activity recreated with saved state skips
        // it, so one opening is not counted twice.
        if (savedInstanceState == null) {
            analytics.a("Open pay form");
            AppsFlyerLib.getInstance().trackEvent(context, "Open pay form", null);
            MyTracker.trackEvent("Open pay form");
        }
    }

    public String getScreenTitle() {
        return "Оплата штрафа";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.my_fines_menu, menu);
        return true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @org.androidannotations.annotations.AfterViews
    void setupWebView() {

        // Runs after the views are bound; everything below depends on webView, errorView and the
        // progress bar being set.
        webView = (WebView) findViewById(R.id.webView);

        setToolbarTitle(getScreenTitle());
        UXCam.addTagWithProperties("Открыли форму оплаты");
        UXCam.occludeSensitiveScreen(true); //hide sensitive information on screen from the video
        UXCam.occludeSensitiveView(webView); //hide sensitive information on specific webview from the video
        errorView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);



        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDefaultTextEncodingName("utf-8");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Values below 100 update the bar; at 100 the bar stays as it is until
                // onPageFinished hides it.
                if (progress < 100) progressBar.setProgress(progress);
            }
        });
        webView.setWebViewClient(new BaseWebViewClient(this){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                // Each new navigation restarts the count that decides when the error flags are
                // cleared.
                pageCounter = 0;
                // After a success has been recorded, returning to the app payment form URL re-arms
                // successPending, so a payment for the remaining fines is counted as a new
                // success.
                if ((!successPending)&&(url != null)&&(url.startsWith("https://fines-portal.example/payment/?app"))) {
                    UXCam.addTagWithProperties("Оплатить оставшиеся штрафы");
                    successPending = true;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Неудачная загрузка страницы (ошибка SSL)
                super.onReceivedSslError(view, handler, error);
                // Both flags are set so that the error view stays in front through the next
                // onPageFinished; sslFailed then makes that same call clear both flags.
                loadFailed = true;
                sslFailed = true;
                webView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                errorTitle.setText(R.string.NetworkMistakeTitleNet);
                errorDescription.setText(R.string.NetworkMistakeDescSsl);
                errorView.setVisibility(View.VISIBLE);
                Crashlytics.logException(new Exception("FinesPay_SSlError"));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Each custom-scheme link is handled in the app and returns true so the WebView
                // doesn't try to open it; any other URL goes to the base client.
                if (url.equals("shtrafyrphone://app_show_history")) {
                    ActivityHistory_.intent(FinesPay.this).start();
                } else if (url.equals("shtrafyrphone://app_show_save_cards")) {
                    SavedCards.show(FinesPay.this);
                } else if (url.equals("shtrafyrphone://fines_paid")) {
                    // Считываем идентификаторы оплаченных штрафов
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // evaluateJavascript exists only from KitKat, so on older devices the
                        // paid-fines link is swallowed with no event.
                        webView.evaluateJavascript("PF.getPaidFines()",
                                new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String identifiers) {
                                List<String> identifiersList = new ArrayList<>();
                                try {
                                    // Quotes wrapping the whole result are removed before parsing;
                                    // any parse exception leaves the empty list, so nothing is
                                    // posted.
                                    if (identifiers.startsWith("\"") && identifiers.endsWith("\"")) {
                                        // удаляем кавычки по бокам
                                        identifiers = identifiers.substring(1, identifiers.length() - 1);
                                    }
                                    Type identifiersListType = new TypeToken<List<String>>() {
                                    }.getType();
                                    identifiersList = new Gson().fromJson(identifiers, identifiersListType);
                                } catch (Exception e) {
                                }
                                // Example: a result of ["11","12"] parses to two ids and one
                                // FinesPaidEvent carrying both; null or empty results post
                                // nothing.
                                if ((identifiersList != null)&&(identifiersList.size() > 0)) {
                                    EventBus.getDefault().post(new FinesPaidEvent(identifiersList));
                                }
                            }
                        });
                    }
                } else if (url.equals("shtrafyrphone://app_list_back")) {
                    // RESULT_OK goes back to the caller that started this screen for a result,
                    // such as startSinglePayment with code 17.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Страничка загрузилась
                super.onPageFinished(view,url);

                // Dismisses the dialog that loadPaymentForm opened, whichever page ends up
                // finishing.
                hideLoading();

                // Tracking and form filling run only on the first finish of a new URL and only
                // while no error view is shown, so a reload of the same page doesn't repeat them.
                if (!url.equals(currentUrl)) {

                    if (errorView.getVisibility() == View.GONE) {

                        Context appContext = getApplicationContext();

                        // На странице подтверждения штрафов до Android 6 пробуем заполнить поле email
                        // адресом из аккаунтов устройства (предпочтительно Google)
                        if (url.startsWith("https://fines-portal.example/payment/?pid=")) {
                            // Only below Android 6 and only with GET_ACCOUNTS granted; otherwise
                            // neither a fill nor a no-email report happens.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                String accountName = "";
                                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                                    final Account[] accounts = AccountManager.get(appContext).getAccounts();
                                    // Keeps the last account whose name is an email, but stops at
                                    // the first Google-type one; example: [a@x (other), b@y
                                    // (google), c@z] gives b@y, while [a@x, c@z] with no Google
                                    // account gives c@z.
                                    for (Account account : accounts) {
                                        if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                                            accountName = account.name;
                                            if (account.type.equals("com.google")) {
                                                break;
                                            }
                                        }
                                    }
                                    if (StringUtils.isEmpty(accountName)) {
                                        PayAnalytics.noEmailFound();
                                        Logger.log(logTag, "Не удалось получить емейл");
                                    } else {
                                        // The injected script fills the email field only when it
                                        // is still empty, so anything the user typed is kept.
                                        String js = "if ($('[name=email]').val() == '') $('[name=email]').val('" + accountName + "')";
                                        webView.loadUrl("javascript:(function() { " + js + "})()");
                                    }
                                }
                            }
                        }

                        // Ввод данных карты
                        if (url.startsWith("https://www.payanyway.ru/assistantWizard")) {
                            // The card-entry wizard page counts as the card input step for each
                            // analytics target.
                            UXCam.addTagWithProperties("Добавление карты");
                            PayAnalytics.trackPayStep("Ввод карты", uin, docNumber, amount, sendReceipt);
                            AppsFlyerLib.getInstance().trackEvent(context, "Add card info", null);
                            analytics.a("Add card info");
                            MyTracker.trackEvent("Add card info");
                        }

                        if (url.startsWith("https://fines-portal.example/payment/fail")) {
                            PayAnalytics.trackPayStep("Оплата не прошла", uin, docNumber, amount, sendReceipt);
                        }

                        if (url.startsWith("https://fines-portal.example/payment/successful")) {
                            UXCam.addTagWithProperties("Успешная оплата");
                            // successPending ensures that reloading the success page doesn't
                            // report the payment twice; only onPageStarted on the app form sets it
                            // back to true.
                            if (successPending) {

                                successPending = false;

                                // счетчик оплат
                                SharedPreferences shPr = getSharedPreferences("FinesPay", Context.MODE_PRIVATE);
                                // The counter defaults to 1, so the first success is reported as 1
                                // and 2 is stored for the next one.
                                int payCounter = shPr.getInt("payCounter", 1);
                                if (StringUtils.isEmpty(paymentTitle)) {
                                    paymentTitle = "Оплата штрафа";
                                }
                                PayAnalytics.trackSuccessPay(appContext, uin, docNumber, amount, payCounter,
                                        sendReceipt, paymentTitle);

                                if (paymentIndex != -1) {
                                    PayAnalytics.trackPaymentIndex(paymentIndex);
                                }
                                shPr.edit().putInt("payCounter", payCounter + 1).apply();

                                // After a payment, b(false) is called on the finesListActual and
                                // historyActual preferences.
                                toggles.finesListActual().b(false);
                                toggles.historyActual().b(false);

                                Map<String, Object> eventValue = new HashMap<>();
                                eventValue.put(AFInAppEventParameterName.REVENUE, amount);
                                AppsFlyerLib.getInstance().trackEvent(context, "Success pay", eventValue);
                                Map<String, String> myTrackerValue = new HashMap<>();
                                myTrackerValue.put("revenue", String.valueOf(amount));
                                // A null or non-numeric amount makes BigDecimal throw; the
                                // exception is ignored so that the remaining events are still
                                // sent.
                                try {
                                    analytics.a(new BigDecimal(amount), Currency.getInstance("RUB"));
                                } catch (Exception e) {
                                }
                                MyTracker.trackEvent("Success pay", myTrackerValue);

                                JSONObject revenue = TrackerJson.buildRevenue(String.valueOf(amount));
                                JSONObject customUserId = TrackerJson.buildUserParams();
                                // The purchase event is sent only when both JSON objects could be
                                // built; failures inside the call are ignored.
                                if ((revenue != null)&&(customUserId != null)) {
                                    try {
                                        MyTracker.trackPurchaseEvent(revenue, customUserId, "");
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }

                        if (url.startsWith("https://fines-portal.example/tools/save-user-email")) {
                            UXCam.addTagWithProperties("Получение квитанции из оплаты");
                        } else if (url.startsWith("https://fines-portal.example/tools/card/save-card")) {
                            UXCam.addTagWithProperties("Сохранение карты");
                        }
                    }
                }

                // On KitKat and older every finish counts; on newer versions only a finish for the
                // URL already loaded counts.
                if (url.equals(currentUrl)||(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)){
                    pageCounter += 1;
                }

                currentUrl = url;

                progressBar.setVisibility(View.GONE);

                // This runs before the flags are reset below, so the finish that clears them
                // leaves the error view up and the retry path shows the page again.
                if (!loadFailed) {
                    webView.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                }

                // && binds tighter than ||: on newer devices one counted finish clears the flags,
                // on KitKat and older two finishes without a new start are needed, and an SSL
                // failure clears them at once.
                if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)&&(pageCounter > 0)||
                        (pageCounter==2)||(sslFailed)) {
                    // Сбрасываем флаги ошибок загрузки
                    loadFailed = false;
                    sslFailed = false;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The error view is shown and the failure reported first; loadFailed then keeps
                // the WebView hidden through the onPageFinished that follows.
                handleLoadError(errorCode, description, failingUrl, errorView, webView);
                loadFailed = true;
                webView.setVisibility(View.GONE);
            }

        });

        // Starts loading only after the WebView clients are attached, so the first page already
        // goes through the callbacks above.
        initAndLoad();

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                // With no device id the whole init runs again; on the confirmation page, a blank
                // page or the app form URL the form is rebuilt and posted again; any other page is
                // simply reloaded.
                if ((deviceId==null)||(deviceId.equals(""))) {
                    initAndLoad();
                } else if (webView.getUrl().startsWith("https://fines-portal.example/payment/?pid=")||
                        webView.getUrl().equals("about:blank")||
                        webView.getUrl().equals("https://fines-portal.example/payment/?app")) {
                    loadPaymentForm();
                } else {
                    webView.setVisibility(View.VISIBLE);
                    webView.reload();
                }
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (!StringUtils.isEmpty(url)) {
                    // Only this one document download is replaced by loading a static page; every
                    // other download is ignored.
                    if (url.equals("https://www.moneta.ru/info/d/ru/public/users/nko/cardsserviceoffer.pdf")) {
                        webView.loadUrl("http://static-pages.example/moneta.html");
                    }
                }
            }
        });

        // Reported on every view setup with the uin extra, whether or not the form loads.
        PayAnalytics.trackPayFormOpened(uin);
    }

    /**
     * Загружает форму оплаты
     */
    private void loadPaymentForm() {
        // A non-empty configured URL is loaded directly; an empty one makes the app build and
        // auto-submit its own POST form.
        String lastWord = AppSettings.getPayFormUrl(getApplicationContext());
        if (StringUtils.isEmpty(lastWord)) {
            // Формируем страницу, которая сама отправляет POST-запрос на форму оплаты
            final String currentApp = AppInfo.getVersionName(getApplicationContext());
            // Sent as "1" or "0" so the form knows whether fingerprint is available.
            final String touchId = Fingerprint.isAvailable(getApplicationContext()) ? "1" : "0";
            String mobileForm = "" +
                    "<!DOCTYPE html>\n" +
                    "<html lang=\"ru\">\n" +
                    "<head>\n" +
                    "\t<meta charset=\"utf-8\">\n" +
                    "\t<title>Пожалуйста, подождите...</title>\n" +
                    "\t<script type=\"text/javascript\">\n" +
                    "\t\tdocument.addEventListener('DOMContentLoaded', function(){\n" +
                    "\t\t\tvar form = document.getElementById('redirect-form');\n" +
                    "\t\t\tform.submit();\n" +
                    "\t\t});\n" +
                    "\t</script>\n" +
                    "</head>\n" +
                    "<body>\n" +
                    "<form id=\"redirect-form\" action=\"https://fines-portal.example/payment/?app\" method=\"post\" style=\"visibility: hidden\">\n" +
                    "\t<input name=\"application\" value=\"android-penalty\">\n" +
                    "\t<input name=\"app_version\" value=\"" + currentApp + "\">\n" +
                    "\t<input name=\"device_id\" value=\"" + deviceId + "\">\n" +
                    "\t<input name=\"temp_id\" value=\"" + tempId + "\">\n" +
                    "\t<input name=\"touchid\" value=\"" + touchId + "\">\n";
            // Version codes above 3700 add the new=yes field.
            if (AppInfo.getVersionCode(getApplicationContext()) > 3700) {
                mobileForm += "\t<input name=\"new\" value=\"yes\">\n";
            }
            // Example: fineIds ["A","B"] adds two ids[] inputs, with values A and B.
            for (int i = 0; i < fineIds.size(); i++) {
                mobileForm += "\t<input name=\"ids[]\" value=\"" + fineIds.get(i) + "\">\n";
            }
            mobileForm += "\t<input type=\"submit\">\n" +
                    "</form>\n" +
                    "</body>\n" +
                    "</html>";
            // With a null base URL the generated page is blank-origin, and its script posts the
            // hidden form as soon as the DOM is ready.
            webView.loadDataWithBaseURL(null,
                    mobileForm, "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(lastWord);
        }
        // The dialog stays up until the next onPageFinished calls hideLoading.
        showLoading();
    }

    private void handleLoadError(int errorCode, String description, String failingUrl, View errorView, WebView webView) {
        showNetworkError();
        PayAnalytics.trackLoadError(errorCode, description, failingUrl);
    }

    private void showLoading() {
        // Any dialog still open is dismissed first, so repeated loads never stack progress
        // dialogs.
        hideLoading();
        loadingDialog = Dialogs.showProgress(this, R.string.dialog_load_fines_pay_page, false);
    }

    void hideLoading() {
        // The null and isShowing checks make this a no-op when it runs before any dialog exists or
        // after one is closed.
        if ((loadingDialog != null) && (loadingDialog.isShowing())) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // On the card wizard, Up rebuilds the payment form instead of leaving the screen.
            if (isAssistantWizardUrl()) {
                loadPaymentForm();
                return true;
            } else {
                if (canGoBackInWebView()) {
                    webView.goBack();
                    return true;
                } else {
                    // Returns nothing here, so control falls through to the superclass handler at
                    // the end.
                    onExitRequested();
                }
            }
        }

        if (item.getItemId() == R.id.action_help) {
            // Each id is followed by a comma, so ["A","B"] gives "A,B,".
            String fineIdsSring = "";
            for (String fineId : fineIds) {
                fineIdsSring += fineId + ",";
            }
            String comment = "";
            // The label names the payment step from the current URL prefix; an unknown or null URL
            // leaves it empty.
            if (currentUrl != null) {
                if (currentUrl.startsWith("https://fines-portal.example/payment/?pid=")) {
                    comment = "Подтверждение штрафов и ФИО";
                } else if (currentUrl.startsWith("https://www.payanyway.ru/assistantWizard")) {
                    comment = "Ввод карты";
                } else if (currentUrl.startsWith("https://fines-portal.example/payment/progress")) {
                    comment = "Обработка оплаты";
                } else if (currentUrl.startsWith("https://fines-portal.example/payment/fail")) {
                    comment = "Оплата не прошла";
                } else if (currentUrl.startsWith("https://fines-portal.example/payment/successful")) {
                    comment = "Успешная оплата";
                }
            }
            // The chat opens when enabled; otherwise the support questions screen opens with
            // question type 5 and the same label and ids.
            if (Support.isChatEnabled(getApplicationContext())) {
                Support.openChat(this, fineIdsSring, comment);
            } else {
                ActivitySupportQuestions_.intent(FinesPay.this).questionType(5).screenName(comment).fineIdsText(fineIdsSring).start();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back on the card wizard reloads the payment form; within the WebView it goes back only
        // on the static terms page.
        if (isAssistantWizardUrl()) {
            loadPaymentForm();
        } else {
            if (canGoBackInWebView()) {
              webView.goBack();
            } else {
                onExitRequested();
                // The activity closes only when no in-WebView step applies.
                super.onBackPressed();
            }
        }
    }

    private void onExitRequested() {
    }

    private boolean isAssistantWizardUrl() {
        // True only while the card-entry wizard is the last finished page.
        return (currentUrl!=null)&&(currentUrl.startsWith("https://www.payanyway.ru/assistantWizard"));
    }

    // Разрешить назад, когда открыта страница с условиями оказания услуг
    private boolean canGoBackInWebView() {
        // In-WebView back is allowed only on the static terms page shown in place of the document
        // download, and only when history exists.
        return (currentUrl!=null)&&(currentUrl.equals("http://static-pages.example/moneta.html"))&&(webView.canGoBack());
    }

    @Override
    protected void onDestroy() {

        try {
            // Exceptions from turning occlusion off are ignored, so super.onDestroy always runs.
            UXCam.occludeSensitiveScreen(false);
        } catch (Exception e) {
        }

        super.onDestroy();

    }

}
