/*
 * Loads fine photos in an off-screen WebView and, if the details screen is gone by then, caches
 * them and posts a notification. The constructor configures the WebView, registers the
 * PhotoWebViewClient and the PhotoInterface bridge, and starts a 15-minute timeout. loadEmptyPage
 * loads the stored HTML with no base URL so that onPageFinished asks the page for one. A non-empty
 * answer is stored and the page is reloaded against it, after which the photo script is injected
 * once. photosResult either hands the JSON to a live MyFinesDetailsActivity or parses it itself,
 * downloads the photos on worker threads and finally calls release(true).
 */
package org.fenromex.utils.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import app.core.ArticleStorage;
import app.core.BrowserLauncher;
import app.core.CacheFileHelper;
import app.core.FinesPhotoLoader;
import androidx.core.app.NotificationCompat;
import com.bumptech.glide.request.RequestOptions;
import app.core.StringUtils;
import app.core.WebViewUtils;

import org.fenromex.R;
import org.fenromex.data.items.PhotoInfo;
import org.fenromex.data.items.fine.MyFineInfo;
import org.fenromex.ui.activity.ActivityPushSettings;
import org.fenromex.ui.activity.MainActivity;
import org.fenromex.ui.activity.fines.FinesPay;
import org.fenromex.ui.activity.fines.MyFinesDetailsActivity;
import org.fenromex.utils.push.GcmListenerService;

public class FinesPhotoHelper {
    private String tag = "FinesPhotoHelper";

    /**
     * Weak, so a helper that outlives its screen does not keep the activity alive;
     * getAttachedActivity reads it.
     */
    private WeakReference activityRef;

    Context appContext;
    private FinesPhotoLoader prefs;
    WebView webView;
    private String html;
    private String regionCode;
    private MyFineInfo fineInfo;

    private String baseUrl = "";

    /**
     * True while the photo script still has to be injected; loadPhotoPage sets it and
     * onPageFinished clears it, so later page loads do not run the script again.
     */
    private boolean injectPending = true;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * loadedCount counts photo threads that finished, successful or not, and also serves as the
     * file index; finishedCount counts only failed loads.
     */
    private int loadedCount = 0;
    private int finishedCount = 0;
    /**
     * Tallest photo loaded so far, used as the notification picture.
     */
    private Bitmap bitmap = null;
    private CacheFileHelper imageCache;
    private int maxSize = 800;

    private Runnable timeoutRunnable;
    /**
     * Posts the runnable without removing an earlier one, so callers cancel first, as
     * restartLoading does, to keep a single pending timeout.
     */
    private void schedulePhotoTimeout() {
        mainHandler.postDelayed(timeoutRunnable, 15 * 60000);//15 минут
    }

    /**
     * Static, so photo threads of every helper instance run one at a time.
     */
    private static final Object LOCK = new Object();

    public FinesPhotoHelper (MyFinesDetailsActivity activity, MyFineInfo fineInfo, String regionCode, int maxSize) {
        this.activityRef = new WeakReference(activity);
        this.appContext = activity.getApplicationContext();
        this.fineInfo = fineInfo;
        this.regionCode = regionCode;
        this.prefs = FinesPhotoLoader.Companion.getInstance(appContext);
        this.webView = new WebView(appContext);
        this.imageCache = CacheFileHelper.getInstance(appContext);
        this.maxSize = maxSize;

        // When the timeout fires the activity, if any, shows its photo error;
        // destroyWebView(false) then destroys the WebView only if no activity is attached.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                notifyActivity();
                destroyWebView(false);
            }
        };
        // The timeout starts counting at construction, before any page has loaded.
        schedulePhotoTimeout();

        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        configureUserAgent(s);
        s.setDefaultTextEncodingName("UTF-8");
        s.setCacheMode(WebSettings.LOAD_NO_CACHE);
        s.setAllowUniversalAccessFromFileURLs (false);
        s.setAllowFileAccessFromFileURLs(false);
        s.setAllowFileAccess(false);
        s.setAllowContentAccess(true);

        webView.setWebViewClient(new PhotoWebViewClient());
        s.setDomStorageEnabled(true);
        // Page scripts reach PhotoInterface under the name GibddPhotos; only its methods marked
        // @JavascriptInterface are callable from the page.
        webView.addJavascriptInterface(new PhotoInterface(), "GibddPhotos");
        html = prefs.getPageHtml();
    }

    public static RequestOptions buildSizeOptions(int width) {
        // Width comes from the caller, while the height is fixed at 800 pixels.
        return new RequestOptions()
                .override(width, 800);
    }

    /**
     * Returns null both when the reference was cleared and when the activity still exists but is
     * destroyed, so callers treat both cases as "no screen".
     */
    private MyFinesDetailsActivity getAttachedActivity() {
        Reference ref = this.activityRef;
        if (ref == null) {
            return null;
        }
        MyFinesDetailsActivity activity = (MyFinesDetailsActivity)ref.get();
        if (activity == null || activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    public String getHtml() {
        return html;}

    public String getBaseUrl() {
        return baseUrl;
    }

    public void loadEmptyPage() {
        // With no base URL the page finishes with baseUrl still empty, which makes onPageFinished
        // request the base URL instead of injecting the photo script.
        webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", null);
    }

    public void loadPhotoPage() {
        injectPending = true;
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
    }

    private void applyUserAgent(WebSettings settings, String userAgent) {
        if (!StringUtils.isEmpty(userAgent)) {
            settings.setUserAgentString(userAgent);
        }
    }

    private void configureUserAgent(WebSettings settings) {
        applyUserAgent(settings, this.prefs.getUserAgent());
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    private void notifyActivity() {
        MyFinesDetailsActivity activity = getAttachedActivity();
        if (activity != null) {
            activity.showPhotoErrorDelayed();
        }
    }

    /**
     * Cancels before scheduling so that only one 15-minute timeout is pending, and refetches the
     * page HTML if it is empty so that the next load has content.
     */
    public void restartLoading() {
        cancelTimeout();
        schedulePhotoTimeout();
        //если по какой-то причине нет html, то его создаем
        if (StringUtils.isEmpty(html)) {
            html = prefs.getPageHtml ();
        }
    }

    /**
     * Only failed loads call this; once every photo has failed (for example two photos and two
     * exceptions give finishedCount 2 == 2), the fine's decree id is reported.
     */
    private void onPhotosLoaded(final String[] photos) {
        this.finishedCount++;

        if (this.finishedCount == photos.length) {
            ArticleStorage.reportFineErrorPhoto(fineInfo.getDecreeID());
        }
    }

    private void cancelTimeout() {
        if (timeoutRunnable != null) {
            mainHandler.removeCallbacks(timeoutRunnable);
        }
    }

    /**
     * With detailsNeeded false the WebView survives while the activity is still attached, so the
     * timeout alone does not tear down a visible screen.
     */
    private void destroyWebView(boolean detailsNeeded) {
        // WebView уничтожаем, только если активити уже нет или это требуется явно
        if (webView != null && (getAttachedActivity() == null || detailsNeeded)) {
            try {
                webView.clearHistory();
                webView.destroy();
            } catch (Exception ignored) {
            }
            return;
        }
    }

    /**
     * Photo loading is over (success: photos came); either way the pending timeout is dropped.
     */
    public void setLoadingFinished(boolean success) {
        cancelTimeout();
    }

    /**
     * Cancel the timeout first so that it cannot fire later against a destroyed WebView.
     */
    public void release(boolean detailsNeeded) {
        cancelTimeout();
        destroyWebView(detailsNeeded);
    }

    public class PhotoWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The first finished load has no base URL yet, so the page is asked for it; after
            // loadPhotoPage the script is formatted with the decree id, region code, division code
            // and GIS id and run once.
            if (StringUtils.isEmpty(baseUrl)) {
                WebViewUtils.evaluateScript(webView, "GP.getBaseUrl()");
            } else if (injectPending) {
                WebViewUtils.evaluateScript(webView, appContext.getString(R.string.LocalLoadPhotoScriptPhotos,
                        fineInfo.getDecreeID(), regionCode, fineInfo.getDivisionCode(),
                        fineInfo.getGisId()));

                injectPending = false;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // This exact URL is consumed so the WebView does not navigate away; every other URL
            // gets the default handling.
            if (url.equals("shtrafyrphone://photos_result")) {
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    public class PhotoInterface {

        @JavascriptInterface
        public void baseUrl (String result) {
            if (!StringUtils.isEmpty(result)) {
                baseUrl = result;

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadPhotoPage();
                    }
                });
            } else {
                //empty result
                notifyActivity();
            }
        }

        /**
         * Called by photosResult when no activity is attached; it resets the counters and bitmap,
         * then starts one thread per photo.
         */
        public void loadPhotos(final String[] photos) {
            loadedCount = finishedCount = 0;
            bitmap = null;
            final String decreeID = fineInfo.getDecreeID();
            // Without a decree id there is no name for the cached files, so the WebView is
            // released at once.
            if (StringUtils.isEmpty(decreeID)) {
                FinesPhotoHelper.this.release(true);
                return;
            }
            for (final String photo : photos) {
                new Thread(() -> {
                    synchronized (LOCK) {
                        if (StringUtils.isEmpty(decreeID)) {
                            return;
                        }
                        try {
                            // Each file name is formatted from the decree id and loadedCount, and
                            // threads take the lock in any order, so the index follows finishing
                            // order rather than array order.
                            Bitmap bitmap = imageCache.loadBitmap(photo, maxSize);
                            imageCache.saveBitmap(
                                    appContext.getString(R.string.LocalLoadPhotoOrderFormat, decreeID, loadedCount),
                                    bitmap);

                            // Keeps the tallest bitmap; heights 600, 800 and 700 leave the
                            // 800-pixel one.
                            if (FinesPhotoHelper.this.bitmap == null || FinesPhotoHelper.this.bitmap.getHeight() < bitmap.getHeight())
                                FinesPhotoHelper.this.bitmap = bitmap;
                        } catch (Exception ignored) {
                            onPhotosLoaded(photos);
                        } finally {
                            FinesPhotoHelper.this.loadedCount++;

                            // после последней фотографии показываем уведомление и освобождаем WebView
                            if (FinesPhotoHelper.this.loadedCount == photos.length) {
                                showPhotoNotification(appContext, FinesPhotoHelper.this.bitmap, fineInfo);
                                mainHandler.post(() -> FinesPhotoHelper.this.release(true));
                            }
                        }
                    }
                }).start();
            }
        }

        @JavascriptInterface
        public void photosResult (final String result) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A live screen parses the JSON itself; otherwise the helper handles the
                    // result so that the photos still end in a notification.
                    MyFinesDetailsActivity activity = getAttachedActivity();
                    if (activity != null) {
                        activity.parsePhotoResponse(result);
                    } else
                    {
                        try {
                            // A status other than "ok", an empty photo array, malformed JSON or a
                            // missing status (whose equals call throws) all end in release(true).
                            PhotoInfo photoInfo = new Gson().fromJson(result, new TypeToken<PhotoInfo>(){}.getType());
                            if (photoInfo.status.equals("ok"))
                            {
                                String [] photos = photoInfo.photos;
                                if (photos.length > 0)
                                    loadPhotos(photos);
                                else
                                    FinesPhotoHelper.this.release(true);
                            } else
                                FinesPhotoHelper.this.release(true);
                        } catch (Exception ignore) {
                            FinesPhotoHelper.this.release(true);
                        }
                    }
                }
            });
        }

    }

    public static void showPhotoNotification (Context context, Bitmap bitmap, MyFineInfo fineInfo) {
        // No notification is built when other pushes are disabled or no photo was loaded.
        if (!ActivityPushSettings.isOtherPushEnabled(context))
            return;
        if (bitmap == null)
            return;

        String CHANNEL_ID = "id_fines_photo";
        String CHANNEL_TITLE = "Фото нарушений";
        GcmListenerService.createNotificationChannel(context, CHANNEL_ID, CHANNEL_TITLE);
        NotificationCompat.Builder builder = GcmListenerService.buildNotification(context, context.getString(R.string.app_name), context.getString(R.string.NotificationPhotoLoadMessage), CHANNEL_ID);

        // Back stack for the details action: the details activity's parent stack, then
        // MainActivity, then the details intent.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        stackBuilder.addParentStack(MyFinesDetailsActivity.class);
        stackBuilder.addNextIntent(new Intent(context, MainActivity.class));

        // Random id from 0 to 999, passed to both target intents and used as the id in notify.
        int notificationID = new Random().nextInt(1000);

        Intent resultIntent = MyFinesDetailsActivity.Companion.createIntent(
                context, fineInfo, new HashMap<>(), false, false, -1,
                false, false, notificationID);

        stackBuilder.addNextIntent(resultIntent);

        // Each pending intent gets its own random request code.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(new Random().nextInt(1000),BrowserLauncher.getPendingIntentFlags());

        ArrayList gisIds = new ArrayList();
        gisIds.add(fineInfo.getGisId());
        ArrayList decreeIds = new ArrayList();
        decreeIds.add(fineInfo.getDecreeID());

        // A second back stack, built the same way, opens the payment screen for this single fine's
        // GIS id and decree id.
        TaskStackBuilder stackBuilderPay = TaskStackBuilder.create(context);
        Intent resultIntentPay = FinesPay.Companion.createIntent(
                context, true, -1, "Пуш с фото штрафа", "Пуш" +
                        " с фото штрафа", gisIds, decreeIds, fineInfo.getAmount(), fineInfo.getFullAmount(),
                fineInfo.getProfit(), "", false);
        resultIntentPay.putExtra("notification_id", notificationID);
        stackBuilderPay.addParentStack(FinesPay.class);
        stackBuilderPay.addNextIntent(new Intent(context, MainActivity.class));
        stackBuilderPay.addNextIntent(resultIntentPay);

        PendingIntent resultPendingIntentPay = stackBuilderPay.getPendingIntent(new Random().nextInt(1000), BrowserLauncher.getPendingIntentFlags());

        builder.setContentIntent(resultPendingIntent);
        builder.setLargeIcon (bitmap);
        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
        // The content intent and this first action both open the details screen; the second action
        // opens payment.
        builder.addAction(R.drawable.icon_kvit_24_svg, context.getString(R.string.NotificationPhotoLoadDetails).toUpperCase(Locale.ROOT), resultPendingIntent);
        builder.addAction(R.drawable.ic_nav_check_fines_active, context.getString(R.string.NotificationPhotoLoadPay).toUpperCase(Locale.ROOT), resultPendingIntentPay);

        Notification notification = builder.build();
        // FLAG_AUTO_CANCEL removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(notificationID, notification);

        ArticleStorage.reportLocalPushPhotoPresent();
    }
}
