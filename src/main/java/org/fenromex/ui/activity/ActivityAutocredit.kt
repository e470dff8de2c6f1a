/*
 * Shows the auto-credit promo screen: it inflates the view binding, highlights the percent inside
 * the title, and on a button tap reports an analytics click and opens the "auto_credit" page in
 * BrowserActivity. The intent's "from" extra becomes the source passed along with that page. A
 * contest block with a rules link and a smaller top margin on the content appears only while
 * AppUtils.isDateInRange accepts its fixed range.
 */
package org.fenromex.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import app.core.ArticleStorage as AnalyticsHelper
import app.core.ImageUtils as AppUtils
import app.core.AutocreditBinding
import app.core.StringUtils
import app.core.TextHelper
import org.fenromex.R

class ActivityAutocredit : AnimationActivity() {

    companion object {
        // параметры - активность откуда нажали на кнопку и id услуги для логов
        fun start(activity: Activity, from: String) {
            val intent = Intent(activity, ActivityAutocredit::class.java)
            // onCreate reads this "from" extra back into source.
            intent.putExtra("from", from)
            activity.startActivity(intent)
        }
    }

    lateinit var binding: AutocreditBinding
    /**
     * Replaced in onCreate before any click listener is attached, so openAutoCredit always sees
     * the resolved value.
     */
    private var source: String? = ""

    private fun onOpenClick(view: View) {
        AnalyticsHelper.reportAutocreditClick()
        openAutoCredit(this)
    }

    private fun onRulesClick(view: View) {
        BrowserActivity.startWebActivity(this,
        getString(R.string.AutoCreditContestConditionTitle),
        "https://files.example/shared/docs/credits/Rules_Loan_Repayment.pdf")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The open event is reported only when isRecreated() is false.
        if (!isRecreated()) {
            AnalyticsHelper.reportAutocreditOpenedIfInitial()
        }

        // The binding must exist before setContentView and before any binding field below is
        // touched.
        binding = AutocreditBinding.inflate(layoutInflater)

        setContentView(binding.root)
        setupToolbarWithTitle(getString(R.string.AutoCreditHeader))

        source = intent.getStringExtra("from")
        // Example: "push" keeps source as "push" and sets enterTransition to 3, null or "" becomes
        // "services", and any other value is kept unchanged.
        if (StringUtils.isEmpty(source)) {
            source = "services"
        } else if ("push" == source) {
            enterTransition = 3
        }

        binding.btnAutoCredit.setOnClickListener {
            onOpenClick(it)
        }

        val percent = this.getString(R.string.AutoCreditTitlePercent)
        val title1 = this.getString(R.string.AutoCreditTitle, percent)
        // The percent string is both formatted into the title and passed as the span to highlight,
        // so the two always match.
        binding.tvAutoCreditTitle.text = TextHelper.highlightBackground(this, title1, percent, R.color.kasko_yellow)

        // +++ конкурс
        if (AppUtils.isDateInRange("07.06.2023", "24.06.2023")) {
            binding.layoutContest.visibility = View.VISIBLE
            binding.tvContestRules.setOnClickListener {
                onRulesClick(it)
            }
            // The cast requires layoutContent to sit directly in a LinearLayout, or it throws
            // ClassCastException.
            val layoutParams = binding.layoutContent.layoutParams as LinearLayout.LayoutParams
            layoutParams.topMargin = this.resources.getDimensionPixelSize(R.dimen.Common_Padding_8dp)
        }
    }

    fun openAutoCredit(activity: Activity) {
        // Uses this instance's source field, whatever activity is passed in.
        BrowserActivity.startWebActivity(activity, activity.getString(R.string.AutoCreditSevice), "auto_credit", ignoreSslErrors = true, source = source)
    }
}
