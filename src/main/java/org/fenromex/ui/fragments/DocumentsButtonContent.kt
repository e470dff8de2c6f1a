/*
 * Draws the saved-documents entry of the profile list. It is a full-width WhiteRoundedButton whose
 * click runs OpenDocumentsAction and whose content is the shared saveCardsButtonLambda. Invoking
 * an instance forwards to documentsButtonContent.
 */
package org.fenromex.ui.fragments

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import org.fenromex.ui.compose.ButtonStyle as ComposeEvent
import org.fenromex.ui.compose.WhiteRoundedButton
import org.fenromex.ui.fragments.ComposableSingletons.FragmentsProfileKt.saveCardsButtonLambda

internal class DocumentsButtonContent(private val profile: FragmentsProfile) {
    @Composable
    operator fun invoke() {
        documentsButtonContent()
    }

    /**
     * Unlike the settings entry, no top padding is added here, and gravityVer takes the
     * ComposeEventFirst style.
     */
    @Composable
    fun documentsButtonContent() {
        // The row (icon, label, chevron) is the saved cards row of ComposableSingletons.
        WhiteRoundedButton(
            modifier = Modifier
                .fillMaxWidth(),
            onClick = OpenDocumentsAction(profile),
            gravityVer = ComposeEvent.ComposeEventFirst.gravity,
            content = saveCardsButtonLambda
        )
    }
}
