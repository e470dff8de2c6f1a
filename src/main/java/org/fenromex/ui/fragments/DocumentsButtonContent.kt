package org.fenromex.ui.fragments

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import org.fenromex.ui.compose.ComposeEvent
import org.fenromex.ui.compose.WhiteRoundedButton

/**
 * Documents entry of the profile list. It has no top padding, unlike the settings and about-us
 * buttons.
 */
internal class DocumentsButtonContent(private val profile: FragmentsProfile) {
    @Composable
    operator fun invoke() {
        documentsButtonContent()
    }

    @Composable
    fun documentsButtonContent() {
        // The label string comes from WhiteRoundedButton through it.
        WhiteRoundedButton(
            modifier = Modifier
                .fillMaxWidth(),
            onClick = OpenDocumentsAction(profile),
            number = ComposeEvent.ComposeEventFirst,
            text = {
                Text(
                    text = it,
                )
            }
        )
    }
}
