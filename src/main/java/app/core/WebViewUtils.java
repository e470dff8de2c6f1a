/*
 * setupSettings prepares a WebView's settings before loading, and runJs runs script on the UI
 * thread; applySettings, applyScript and evaluateScript only forward to them.
 */
package app.core;

import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Settings and script calls for the app's web pages (payment, photos, news).
 */
public final class WebViewUtils {

    private WebViewUtils() {
    }

    /**
     * Scripts and page storage on, and pages laid out for the phone's width; the pages the app
     * opens need all of this.
     */
    public static void setupSettings(WebSettings settings) {
        if (settings == null) {
            return;
        }
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Lets page scripts call window.open without a user gesture.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // With the wide viewport on, pages that set no viewport width are zoomed out to fit the
        // screen width.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
    }

    public static void applySettings(WebSettings settings) {
        setupSettings(settings);
    }

    /**
     * Runs the script in the page. A call from another thread is posted to the UI thread, where
     * the web view must be used. The script's result is not needed, so it is dropped.
     */
    public static void runJs(final WebView webView, final String script) {
        if (webView == null || script == null) {
            return;
        }
        Runnable run = () -> webView.evaluateJavascript(script, null);
        // Looper.myLooper is null on a thread without a looper, which also takes the post branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            // post runs the script later on the UI thread, so the caller does not wait for it.
            webView.post(run);
        }
    }

    public static void applyScript(WebView webView, String script) {
        runJs(webView, script);
    }

    public static void evaluateScript(WebView webView, String script) {
        runJs(webView, script);
    }
}
