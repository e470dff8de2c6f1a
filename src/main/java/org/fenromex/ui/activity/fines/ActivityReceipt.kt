/*
 * Builds its view in code: a WebView under a full-size message text, then collects the
 * ReceiptModel answers for the id passed by openForFine. The message shows first and is hidden
 * once a loaded answer carries a URL, which the WebView then loads. A failure, or a loaded answer
 * without a URL, puts text into the message. The model keeps the answer across rotation, so a
 * recreated activity shows it without a new request.
 */
package org.fenromex.ui.activity.fines

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.core.StringUtils
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.fenromex.R
import org.fenromex.data.ReceiptAnswer
import org.fenromex.data.model.ReceiptModel
import org.fenromex.ui.activity.AnimationActivity

/**
 * A payment receipt (a fine's or an OSAGO policy) shown as the page the service gives for it, for
 * the cases the receipt screen cannot draw the file itself.
 */
class ActivityReceipt : AnimationActivity() {

    private lateinit var webView: WebView
    private lateinit var messageView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras fall back to an empty id and to the fine case.
        val gisId = intent.getStringExtra(ARG_GIS_ID) ?: ""
        val isFine = intent.getBooleanExtra(ARG_IS_FINE, true)

        webView = WebView(this)
        // Added after the WebView in the FrameLayout, so it is drawn over it while visible.
        messageView = TextView(this).apply {
            gravity = Gravity.CENTER
            setText(if (isFine) R.string.PayInfoLoading else R.string.MyInsurancePolicyTitle)
        }
        setContentView(FrameLayout(this).apply {
            addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            addView(messageView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        })
        setToolbarTitle(getString(if (isFine) R.string.PayInfoFormTitle else R.string.MyInsurancePolicyTitle))

        val model = ViewModelProvider(this)[ReceiptModel::class.java]
        // isImageFile is always false here, so isFine alone picks a fine receipt or an OSAGO
        // policy; the StateFlow emits its current value first, and launchIn ties collection to
        // lifecycleScope.
        model.receiptFlow(gisId, isFine, false)
            .onEach { showAnswer(it) }
            .launchIn(lifecycleScope)
    }

    private fun showAnswer(answer: ReceiptAnswer) {
        // Status 0 matches no branch and leaves the message as it is.
        when (answer.status) {
            1 -> {
                val url = answer.receiptInfo?.url
                // A loaded answer without a URL shows the receipt's error_text, or the common
                // network text when that is empty too.
                if (StringUtils.isEmpty(url)) {
                    showMessage(answer.receiptInfo?.error_text)
                } else {
                    messageView.visibility = android.view.View.GONE
                    webView.loadUrl(url!!)
                }
            }
            -1 -> showMessage(answer.error)
        }
    }

    private fun showMessage(text: String?) {
        messageView.visibility = android.view.View.VISIBLE
        // E.g. a failure with a null exception message shows the common network mistake
        // description.
        messageView.text = if (StringUtils.isEmpty(text)) getString(R.string.NetworkMistakeDescCommon) else text
    }

    companion object {
        private const val ARG_GIS_ID = "gis_id"
        private const val ARG_IS_FINE = "is_fine"

        /**
         * With isFine false the same screen opens for an OSAGO policy, and gisId is sent to the
         * model as the order id.
         */
        fun openForFine(activity: Activity, gisId: String, isFine: Boolean) {
            activity.startActivity(Intent(activity, ActivityReceipt::class.java).apply {
                putExtra(ARG_GIS_ID, gisId)
                putExtra(ARG_IS_FINE, isFine)
            })
        }
    }
}
