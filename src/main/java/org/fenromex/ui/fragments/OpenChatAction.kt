/*
 * Logs a chat click, launches the simple chat screen, then zeroes the shared new-message counter.
 */
package org.fenromex.ui.fragments

import app.core.ArticleStorage as AnalyticsHelper
import androidx.compose.runtime.MutableIntState as IntStateValue

import org.fenromex.ui.activity.ActivityUseDesc

/**
 * Opens the support / chat screen and clears the new-message counter.
 */
internal class OpenChatAction(
    private val profile: FragmentsProfile,
    private val newMessages: IntStateValue
) : () -> Unit {
    override fun invoke() {
        AnalyticsHelper.logChatClick()
        ActivityUseDesc.launchChatSimple(profile.requireActivity())
        // The reset comes after the launch, so a launch that throws leaves the count unchanged.
        newMessages.intValue = 0
    }
}
