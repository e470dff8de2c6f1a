/*
 * Routes every navigation of a WebView through overrideUrl: both shouldOverrideUrlLoading
 * overloads feed it. handleUrl then decides, by how the link starts, whether the WebView loads it,
 * the link is dropped, or it is passed to another app through BrowserLauncher.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web client of the app's browser and payment screens. Every link goes through one hook,
 * overrideUrl, which by default hands it to handleUrl: web pages (http and https) load in the
 * WebView, app commands (shtrafyrphone://) that the screen does not take are dropped, and any
 * other link (tel:, mailto:, intent://, bank apps) is opened by the app that owns it. Screens
 * override overrideUrl or handleUrl for the links they handle and pass the rest to super.
 */
public class BaseWebViewClient extends WebViewClient {

    private static final String APP_SCHEME = "shtrafyrphone://";

    protected final Activity activity;

    public BaseWebViewClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * True when the link was handled here and the WebView must not load it.
     */
    public boolean overrideUrl(WebView view, String url) {
        return handleUrl(view, url);
    }

    public boolean handleUrl(WebView view, String url) {
        // A request with no URL is left to the WebView.
        if (url == null) {
            return false;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        if (url.startsWith(APP_SCHEME)) {
            // Returning true is all it takes to drop the link, so a screen must take its own
            // commands before calling super.
            return true;
        }
        Intent intent;
        try {
            // Links starting with intent: go through parseIntentLink, which limits them to
            // browsable activities; any other scheme becomes a plain view intent.
            intent = url.startsWith("intent:")
                    ? BrowserLauncher.parseIntentLink(url)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } catch (Exception e) {
            Logger.error("BaseWebViewClient", "Bad link " + url, e);
            // A link that does not parse is still swallowed, so the WebView never tries to load it
            // itself.
            return true;
        }
        // tryStartActivity shows no toast, so a link that no app takes fails silently unless it
        // carries a fallback page.
        if (!BrowserLauncher.tryStartActivity(activity, intent)) {
            // An intent link may name a web page to fall back to when no app takes it.
            String fallback = intent.getStringExtra("browser_fallback_url");
            if (fallback != null && view != null) {
                view.loadUrl(fallback);
            }
        }
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return overrideUrl(view, request == null || request.getUrl() == null ? null : request.getUrl().toString());
    }

    /**
     * The deprecated string overload serves older WebViews. Both overloads end in overrideUrl, so
     * a subclass needs to override only that.
     */
    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return overrideUrl(view, url);
    }
}
