package org.fenromex.ui.fragments

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource

import org.fenromex.R
import org.fenromex.ui.compose.WhiteRoundedButton
import org.fenromex.ui.fragments.ComposableSingletons.FragmentsProfileKt.aboutButtonLambda

/**
 * About-us entry of the profile list. It passes no style, unlike the other two buttons.
 */
internal class AboutUsButtonContent(private val profile: FragmentsProfile) {

    @Composable
    operator fun invoke() {
        aboutUsButtonContent()
    }

    @Composable
    fun aboutUsButtonContent() {
        // The row (icon, label, chevron) is the about row of ComposableSingletons.
        WhiteRoundedButton(
            onClick = OpenAboutUsAction(profile),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = dimensionResource(R.dimen.Common_Padding_8dp)),
            content = aboutButtonLambda
        )
    }
}
