/*
 * Draws the settings entry of the profile list. It is a full-width WhiteRoundedButton that runs
 * OpenSettingsAction on click, takes settingsButtonLambda as content and passes ComposeEventThird
 * as gravityVer. Invoking an instance forwards to settingsButtonContent, so callers can use it
 * like a composable function.
 */
package org.fenromex.ui.fragments

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource

import org.fenromex.R
import org.fenromex.ui.compose.ButtonStyle as ComposeEvent
import org.fenromex.ui.compose.WhiteRoundedButton
import org.fenromex.ui.fragments.ComposableSingletons.FragmentsProfileKt.settingsButtonLambda

internal class SettingsButtonContent(private val profile: FragmentsProfile) {
    @Composable
    operator fun invoke() {
        settingsButtonContent()
    }

    /**
     * It reads dimensionResource, so it must run inside composition.
     */
    @Composable
    fun settingsButtonContent() {
        // The row (icon, label, chevron) is the settings row of ComposableSingletons. The 8dp top
        // padding spaces this button from the one above.
        WhiteRoundedButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = dimensionResource(R.dimen.Common_Padding_8dp)),
            onClick = OpenSettingsAction(profile),
            gravityVer = ComposeEvent.ComposeEventThird.gravity,
            content = settingsButtonLambda)
    }
}
