package org.fenromex.ui.fragments

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource

import org.fenromex.R
import org.fenromex.ui.compose.WhiteRoundedButton

/**
 * About-us entry of the profile list. It passes no number, unlike the other two buttons.
 */
internal class AboutUsButtonContent(private val profile: FragmentsProfile) {

    @Composable
    operator fun invoke() {
        aboutUsButtonContent()
    }

    @Composable
    fun aboutUsButtonContent() {
        // The trailing lambda is the text slot and receives the label string as it.
        WhiteRoundedButton(
            onClick = OpenAboutUsAction(profile),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = dimensionResource(R.dimen.Common_Padding_8dp))
        ) {
            Text(
                text = it,
            )
        }
    }
}
