/*
 * Holds fixed composables for a settings screen: an empty row slot and two row bodies, each laid
 * out as icon, weighted label and chevron, built once as object vals.
 */
package org.fenromex.ui.activity

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import org.fenromex.R
import org.fenromex.ui.compose.ButtonStatIconSecondary
import org.fenromex.ui.compose.ChevronIcon
import org.fenromex.ui.compose.TextRoundButton

// Top bar actions and row buttons of the settings screen.
internal object `ComposableSingletons$ActivitySettingsKt` {
    /**
     * Empty body, so the row receives nothing.
     */
    val lambda1: @Composable RowScope.() -> Unit = {
    }
    /**
     * weight(1f) gives the label the width left after the icon and chevron, pushing the chevron to
     * the row's end.
     */
    val lambda2: @Composable RowScope.() -> Unit = {
        ButtonStatIconSecondary(R.drawable.ic_bell_svg)
        TextRoundButton(Modifier.weight(1f), stringResource(R.string.ActivitySettingsPush))
        ChevronIcon(Modifier)
    }
    val lambda3: @Composable RowScope.() -> Unit = {
        ButtonStatIconSecondary(R.drawable.ic_contrast)
        TextRoundButton(Modifier.weight(1f), stringResource(R.string.ActivitySettingsTheme))
        ChevronIcon(Modifier)
    }
}
