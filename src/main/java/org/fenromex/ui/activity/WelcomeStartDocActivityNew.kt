/*
 * Shows the start document screen reached from the welcome promo slider. Its two buttons both mark
 * onboarding completed and finish the screen. Entering a document launches the auto fines request
 * screen tagged with the start screen source, while checking later reports that choice and opens
 * the main activity. Back presses, routed through registerBackHandler to onBackAction, open the
 * add document screen instead.
 */
package org.fenromex.ui.activity

import android.os.Bundle
import android.view.View
import app.core.AddDocumentLauncher
import app.core.ArticleStorage as AnalyticsHelper
import app.core.OnboardingHelper
import org.fenromex.R
import org.fenromex.data.extra.ExtraAddDocument
import org.fenromex.data.extra.ExtraAutoFinesRequest
import main.java.org.fenromex.ui.ActivityFinesRequestAuto

class WelcomeStartDocActivityNew : AnimationActivity() {

    private fun onInputDocClicked(view: View) {
        ActivityFinesRequestAuto.launch(
            this,
            ExtraAutoFinesRequest(true, true, null, "Стартовый экран")
        )
        markStartDocShown()
        finish()
    }

    private fun onCheckLaterClicked(view: View) {
        AnalyticsHelper.reportStartPageCheckLater()
        markStartDocShown()
        MainActivity.launch(this)
        finish()
    }

    override fun onBackAction() {
        AddDocumentLauncher.launch(this, ExtraAddDocument(true, false))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerBackHandler()
        setContentView(R.layout.welcome_start_doc_activity_new)

        findViewById<View>(R.id.btnInputDoc).setOnClickListener { view -> onInputDocClicked(view) }
        findViewById<View>(R.id.btnCheckLater).setOnClickListener { view -> onCheckLaterClicked(view) }
    }

    /**
     * Marking completion here is what makes later launches skip the promo slider in Welcome.
     */
    fun markStartDocShown() {
        OnboardingHelper.markCompleted(applicationContext)
    }
}
