/*
 * Half a second after a page loads, asks the page's script to highlight the "keyword" extra, then
 * performs one jump to the anchor of the client's URL, either by setting window.location.hash or
 * by reloading the full URL.
 */
package org.fenromex.ui;

import android.webkit.WebView;

final class HighlightRunnable implements Runnable {

    final PageClient client;
    final WebView view;

    HighlightRunnable(PageClient client, WebView view) {
        this.client = client;
        this.view = view;
    }

    @Override
    public final void run() {
        String s = client.extras.getString("keyword");
        if (s != null) {
            // Backslashes are doubled before quotes are escaped so the keyword stays one
            // single-quoted JavaScript string, e.g. it's becomes it\'s.
            String escaped = s.replace("\\", "\\\\").replace("'", "\\'");
            view.loadUrl("javascript:MyApp_HighlightAllOccurencesOfString('" + escaped + "');");
        }
        // The counter starts at 1, so this jump happens once per client.
        if (client.pendingNavigations != 0) {
            client.pendingNavigations--;
            s = client.pageUrl;
            int i = s.indexOf('#');
            // Runs only when some text comes before '#'.
            if (i > 0) {
                if (client.useHashNav) {
                    s = s.substring(i + 1, client.pageUrl.length());
                    view.loadUrl("javascript:window.location.hash='" + s + "'");
                } else {
                    view.loadUrl(client.pageUrl);
                }
                String navigateMessage = "Navigate to " + client.pageUrl;
                String heightMessage = "Content height " + view.getContentHeight();
                return;
            }
        }
    }
}
