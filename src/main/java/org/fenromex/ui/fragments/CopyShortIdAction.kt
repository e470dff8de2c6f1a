package org.fenromex.ui.fragments

import app.core.ImageUtils as AppUtils
import androidx.compose.runtime.MutableState as StateValue

import org.fenromex.R

/**
 * Click handler of the short ID row: hands the current short ID, labelled
 * with the profile ID caption, to [AppUtils.copyToClipboard].
 */
internal class CopyShortIdAction(
    private val profile: FragmentsProfile,
    private val shortId: StateValue<String>
) : () -> Unit {
    override fun invoke() {
        // shortId is read at click time, so the current value is copied; requireContext throws
        // when detached.
        AppUtils.copyToClipboard(
            profile.requireContext(),
            profile.getString(R.string.ActivityProfileID),
            shortId.value
        )
    }
}
