/*
 * Keeps two fixed row bodies for rounded buttons, each a secondary icon followed by a label from
 * string resources; as object vals, each lambda is built once and shared.
 */
package org.fenromex.ui.activity

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import org.fenromex.R
import org.fenromex.ui.compose.ButtonStatIconSecondary
import org.fenromex.ui.compose.TextRoundButton

// Contents of the white rounded buttons on the "About us" screen.
internal object `ComposableSingletons$ActivityAboutUsKt` {
    /**
     * Payment row; the label gets a plain Modifier with no weight.
     */
    val lambda1: @Composable RowScope.() -> Unit = {
        ButtonStatIconSecondary(R.drawable.guarantee_shield_lock)
        TextRoundButton(Modifier, stringResource(R.string.AboutForm_AboutPayment))
    }
    /**
     * Agreement row, same layout with a file-list icon.
     */
    val lambda2: @Composable RowScope.() -> Unit = {
        ButtonStatIconSecondary(R.drawable.guarantee_file_list)
        TextRoundButton(Modifier, stringResource(R.string.AboutForm_Agreement))
    }
}
