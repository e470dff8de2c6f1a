/*
 * Shows the screen for disputing a fine. onCreate inflates the binding, reports the ticket source
 * unless isNewTaxComplaintForm is true, sets the toolbar title, and then calls setupGisLink, which
 * styles the description and wires both buttons. The fine passed to start travels as the
 * "fineInfo" extra. It is read back only when the form button is pressed and is then handed to
 * MarkPaidFineDialog.show2. binding is lateinit, so setupGisLink must run after onCreate has
 * assigned it.
 */
package org.fenromex.ui.activity.fines

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.ContextCompat
import org.fenromex.R
import org.fenromex.data.items.fine.MyFineInfo
import org.fenromex.ui.activity.BrowserActivity
import app.core.ActivityFromFineBinding
import app.core.ArticleStorage as AnalyticsHelper
import app.core.BrowserLauncher
import app.core.IntentExtrasReader
import app.core.MarkPaidFineDialog

class ActivityFromFine : DisputeFormActivity() {

    companion object {
        /**
         * fineInfo may be null. It is stored under "fineInfo", the same key that onFormButtonClick
         * reads.
         */
        fun start(activity: Activity, fineInfo: MyFineInfo?) {
            val intent = Intent(activity, ActivityFromFine::class.java)
            intent.putExtra("fineInfo", fineInfo)
            activity.startActivity(intent)
        }
    }

    lateinit var binding: ActivityFromFineBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFromFineBinding.inflate(layoutInflater)
        setContentView(binding.root)
        if (!isNewTaxComplaintForm()) {
            AnalyticsHelper.reportTicketSource()
        }
        setupToolbarWithTitle(getString(R.string.FormDisputeFineTitle))
        setupGisLink()
    }

    fun setupGisLink() {
        val textLink = getString(R.string.FormFromFineGISDescLink)
        // The link text is substituted into the description format, so indexOf can find it below.
        // If the formatted text lacks it, startIndex is -1 and the description is shown without
        // any span.
        val text = getString(R.string.FormFromFineGISDesc, textLink)
        val spannableString = SpannableString(text)
        val clickableSpanGIS = object : ClickableSpan() {
            override fun onClick(textView: View) {
                BrowserLauncher.openUrl(this@ActivityFromFine, "https://pgu.mos.ru/ru/application/gibdd/fines")
            }
        }
        val startIndex = text.indexOf(textLink)
        if (startIndex != -1) {
            // The span runs from the link's start to the end of the whole text. For example, in a
            // 40-character text with the link at 30, it covers 30..40.
            var endIndex = text.length
            try {
                spannableString.setSpan(clickableSpanGIS, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } catch (e: IndexOutOfBoundsException) {
                // On IndexOutOfBoundsException the end is pulled back by one character and setSpan
                // is retried. The colour span below uses whichever endIndex was last assigned.
                endIndex = text.length - 1
                spannableString.setSpan(clickableSpanGIS, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.secondary)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        binding.descText.text = spannableString
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        binding.descText.movementMethod = LinkMovementMethod.getInstance()
        binding.formButton.setOnClickListener(this::onFormButtonClick)
        binding.gisLinkButton.setOnClickListener(this::onGisLinkButtonClick)
    }

    private fun onFormButtonClick(view: View) {
        // The extra is read on every click rather than cached, so it reflects the launching intent
        // each time.
        val fineInfo = IntentExtrasReader.getExtra(
            intent,
            "fineInfo",
            MyFineInfo::class.java
        )
        MarkPaidFineDialog.show2(this, fineInfo, true)
    }

    private fun onGisLinkButtonClick(view: View) {
        BrowserActivity.openFineAppeal(this)
    }
}
