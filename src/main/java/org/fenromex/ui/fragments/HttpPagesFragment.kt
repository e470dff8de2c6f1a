/*
 * Shows one bundled HTML page in a WebView and sends every link that leaves the page to a second
 * WebView shown over it. The host calls isPopupOpen and closePopups so that back closes the popup
 * before it leaves the screen. When the view is destroyed, the main page's state is saved into a
 * companion field shared by all instances. The next view restores that state instead of loading
 * the named page.
 */
package org.fenromex.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.core.ArticleStorage as AnalyticsHelper
import org.fenromex.R
import org.fenromex.ui.activity.AnimationActivity

/**
 * A local HTML page of the traffic rules or road signs (assets/httppages/ + the "httppages"
 * argument) under its "title", in ShowHttpPagesForm. A link in the page opens in a popup over it,
 * which back closes first. The page's state outlives the view in [storeSavedState]; a new screen
 * clears it.
 */
class HttpPagesFragment : Fragment() {

    private var webView: WebView? = null
    private var popupWebView: WebView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_http_pages, container, false)
        // Without arguments the title is null and the page name is empty, so the bare httppages
        // folder URL is loaded.
        val args = arguments ?: Bundle()

        (activity as? AnimationActivity)?.setupToolbar(view.findViewById<Toolbar>(R.id.toolbar))
        view.findViewById<TextView>(R.id.toolbar_title).text = args.getString("title")

        val popup = view.findViewById<WebView>(R.id.popupWebView)
        popupWebView = popup
        // Links inside the popup stay in the popup.
        popup.webViewClient = WebViewClient()
        val page = view.findViewById<WebView>(R.id.webView)
        webView = page
        page.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // An anchor of this same page scrolls the page itself.
                if (url.substringBefore('#') == view.url?.substringBefore('#')) {
                    return false
                }
                // Returning true keeps the main page where it is; only the popup navigates.
                popup.loadUrl(url)
                popup.visibility = View.VISIBLE
                return true
            }
        }

        // Saved state wins over the arguments, so opening a different page first needs
        // storeSavedState(null), or the last page comes back.
        val state = savedState
        if (state != null) {
            page.restoreState(state)
        } else {
            val pageName = args.getString("httppages") ?: ""
            page.loadUrl(PAGES_URL + pageName)
            // Only on a first creation, so a configuration change does not report the same opening
            // twice.
            if (savedInstanceState == null) {
                AnalyticsHelper.reportArticleOpened(pageName)
            }
        }
        return view
    }

    fun isPopupOpen(): Boolean = popupWebView?.visibility == View.VISIBLE

    fun closePopups() {
        popupWebView?.let {
            it.visibility = View.GONE
            // Blanks the popup so it keeps no old page while hidden.
            it.loadUrl("about:blank")
        }
    }

    override fun onDestroyView() {
        webView?.let {
            val state = Bundle()
            it.saveState(state)
            storeSavedState(state)
        }
        // Dropped after saving, so the fragment holds no destroyed views while it waits on the
        // back stack.
        webView = null
        popupWebView = null
        super.onDestroyView()
    }

    companion object {
        private const val PAGES_URL = "file:///android_asset/httppages/"

        private var savedState: Bundle? = null

        /** Keeps the page state the next view of the page starts from; null starts from the page itself. */
        @JvmStatic
        fun storeSavedState(state: Bundle?) {
            savedState = state
        }
    }
}
