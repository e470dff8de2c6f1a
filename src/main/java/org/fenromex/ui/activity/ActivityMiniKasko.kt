/*
 * Shows the mini-kasko description screen: it reports the opening on first creation, resolves the
 * "from" source and fills the title and description with highlighted and bold parts. The button
 * reports a click and opens the agent web page through openAgentPage. That function lives in the
 * companion, so other activities can open the same page directly with their own source.
 */
package org.fenromex.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.core.ArticleStorage as AnalyticsHelper
import app.core.StringUtils
import app.core.TextHelper
import org.fenromex.R

class ActivityMiniKasko : AnimationActivity() {

    companion object {
        // параметры - активность откуда нажали на кнопку и id услуги для логов
        fun start(activity: Activity, from: String) {
            val intent = Intent(activity, ActivityMiniKasko::class.java)
            // onCreate reads this extra into source.
            intent.putExtra("from", from)
            activity.startActivity(intent)
        }

        // параметр - id услуги для логов
        fun openAgentPage(activity: Activity, source: String?) {
            // The source is passed as given, including null, since this path skips the fallback in
            // onCreate.
            BrowserActivity.startWebActivity(activity, activity.getString(R.string.MiniKaskoHeader), "agent_mini_kasko", ignoreSslErrors = true, source = source)
        }
    }

    private var source: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The open event is reported only when isRecreated() is false.
        if (!isRecreated()) {
            AnalyticsHelper.reportMiniCaskoOpenedIfInitial()
        }

        // The content view must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.activity_minikasko_desc)
        setupToolbarWithTitle(getString(R.string.MinikaskoToolbar))
        source = intent.getStringExtra("from")
        // A missing or empty "from" falls back to "services"; values accepted by isPushType get
        // enter transition 3.
        if (StringUtils.isEmpty(source)) {
            source = "services"
        } else if (isPushType(source)) {
            enterTransition = 3
        }

        findViewById<View>(R.id.goMiniKasko).setOnClickListener {
            AnalyticsHelper.reportInsuranceMiniCaskoClick()
            // Passes the source resolved above, so the "services" fallback reaches the web page.
            openAgentPage(this@ActivityMiniKasko, source)
        }

        val kasko = this.getString(R.string.MinikaskoTitleKasko)
        val title = this.getString(R.string.MinikaskoTitle, kasko)
        // The kasko word is both formatted into the title and used as the highlight span, so they
        // always match.
        findViewById<TextView>(R.id.tvMiniKaskoTitle).text = TextHelper.highlightBackground(this, title, kasko, R.color.kasko_yellow)

        val bold = this.getString(R.string.MinikaskoWhyDescBold)
        val desc = this.getString(R.string.MinikaskoWhyDesc, bold)
        // The bold fragment is formatted into the description and then bolded by
        // TextHelper.boldText.
        findViewById<TextView>(R.id.tvWhyKaskoDesc).text = TextHelper.boldText(desc, bold)
    }
}
