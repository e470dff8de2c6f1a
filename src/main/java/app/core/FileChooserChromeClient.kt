/*
 * Connects a WebView's chrome events to BrowserActivity. A file request keeps the page's callback
 * in a public field, records a request code on the screen and then asks the screen to show its
 * camera rationale; the screen later answers through that field. The array form uses code 432 and
 * filePathCallback, and the single-Uri form uses 543 and uploadMessage, so the two kinds of
 * request stay apart. Fullscreen video is added on top of rootLayout while contentLayout is
 * hidden, and two private fields hold it until onHideCustomView puts the layout back.
 */
package app.core

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import org.fenromex.R
import org.fenromex.ui.activity.BrowserActivity

/**
 * The browser screen's chrome client: hides the progress bar once a page has loaded, hands file
 * requests of the page to the screen's file chooser (keeping the page's callback until the screen
 * answers it), and shows a page's fullscreen video over the screen's content.
 */
class FileChooserChromeClient(
    private val activity: BrowserActivity,
    private val progressBar: ProgressBar,
    private val rootLayout: ViewGroup,
    private val contentLayout: ViewGroup
) : WebChromeClient() {

    /** The page's callback for a file request; the screen answers and clears it. */
    var filePathCallback: ValueCallback<Array<Uri>>? = null

    /** The same for the single-file requests of old WebViews (request code 543). */
    var uploadMessage: ValueCallback<Uri>? = null

    /**
     * Non-null while a fullscreen view is shown; it blocks a second onShowCustomView and tells
     * onHideCustomView whether there is anything to remove.
     */
    private var customView: View? = null
    private var customViewCallback: CustomViewCallback? = null

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        // Progress runs from 0 to 100; this class only hides the bar and never sets it visible
        // again.
        if (newProgress >= 100) {
            progressBar.visibility = View.GONE
        }
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        // A request still waiting is answered with nothing, as the page asked anew.
        this.filePathCallback?.onReceiveValue(null)
        this.filePathCallback = filePathCallback
        activity.setFileChooserRequestCode(432)
        activity.showCameraRationale(activity.getString(R.string.PermissionCameraFileChooser))
        // Returning true tells WebView that the request is handled here and that filePathCallback
        // will be called later.
        return true
    }

    /** The file request of old WebViews, which call it by name. */
    override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?, capture: String?) {
        // As in onShowFileChooser, a pending single-file request is answered with null before it
        // is replaced.
        uploadMessage?.onReceiveValue(null)
        uploadMessage = uploadMsg
        activity.setFileChooserRequestCode(543)
        activity.showCameraRationale(activity.getString(R.string.PermissionCameraFileChooser))
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        // Only one fullscreen view at a time: a second request is dismissed at once through its
        // own callback.
        if (customView != null) {
            callback.onCustomViewHidden()
            return
        }
        customView = view
        customViewCallback = callback
        // Added as the last child and sized MATCH_PARENT both ways, the video draws over
        // everything else in rootLayout.
        rootLayout.addView(
            view,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        contentLayout.visibility = View.GONE
    }

    override fun onHideCustomView() {
        // Returns at once when no custom view is shown, so repeated calls change nothing.
        val view = customView ?: return
        rootLayout.removeView(view)
        contentLayout.visibility = View.VISIBLE
        customView = null
        // The page is told the view is gone only after the layout is restored and customView is
        // cleared, so a callback that opens fullscreen again finds customView null.
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
    }
}
