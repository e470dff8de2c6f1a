/*
 * Keeps every link inside the WebView and schedules a HighlightRunnable 500 ms after each finished
 * load. If an anchored URL fails to load, the client loads it without the anchor and sets
 * useHashNav, which tells the runnable to reach the anchor by setting window.location.hash instead
 * of reloading. pendingNavigations limits that anchor jump to one.
 */
package org.fenromex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.fenromex.ui.activity.pdd.ShowHttpPagesForm;

final class PageClient extends WebViewClient {

    final ShowHttpPagesForm form;
    final Bundle extras;
    final String pageUrl;
    boolean useHashNav = false;
    int pendingNavigations = 1;

    PageClient(ShowHttpPagesForm showHttpPagesForm, Bundle bundle, String url) {
        form = showHttpPagesForm;
        extras = bundle;
        pageUrl = url;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        String message = "Content height " + view.getContentHeight();
        // The Handler binds to the calling thread's looper, and WebViewClient callbacks arrive on
        // the UI thread, so the runnable also runs there.
        new Handler().postDelayed(new HighlightRunnable(this, view), 500);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // the page could not be opened with its anchor: load it without one and jump to the anchor later
        int i = failingUrl.indexOf('#');
        if (i > 0) {
            useHashNav = true;
            view.loadUrl(failingUrl.substring(0, i));
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        // Loading the URL here and returning true keeps navigation in this view instead of passing
        // it to another app.
        return true;
    }
}
