/*
 * Click handler that logs a support call, then dials the configured phone number from the
 * fragment's activity.
 */
package org.fenromex.ui.fragments

import app.core.ArticleStorage as AnalyticsHelper
import app.core.BrowserLauncher

/** Opens the support phone number. AnalyticsHelper-tracked. */
internal class CallSupportAction(
    private val profile: FragmentsProfile,
    private val supportPhone: String
) : () -> Unit {
    override fun invoke() {
        // Logging runs before dialing, so the call is recorded even if dialing throws.
        AnalyticsHelper.logSupportCall()
        BrowserLauncher.dial(profile.activity, supportPhone)
    }
}
