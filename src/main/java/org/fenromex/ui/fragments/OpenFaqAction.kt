/*
 * Logs a FAQ click through AnalyticsHelper, then launches the knowledge base home screen from the
 * fragment's required activity.
 */
package org.fenromex.ui.fragments

import app.core.ArticleStorage as AnalyticsHelper

import org.fenromex.ui.activity.ActivityUseDesc

/** Routes to the FAQ / use-desc screen. AnalyticsHelper-tracked. */
internal class OpenFaqAction(private val profile: FragmentsProfile) : () -> Unit {
    override fun invoke() {
        AnalyticsHelper.logFaqClick()
        ActivityUseDesc.launchKnowledgeBaseHome(profile.requireActivity())
    }
}
