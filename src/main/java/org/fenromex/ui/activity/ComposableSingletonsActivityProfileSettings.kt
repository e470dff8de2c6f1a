/*
 * Holds fixed composables for a profile screen: one empty row slot, four dropdown-style text
 * labels and two dropdown images, all built once as object vals so callers reuse the same
 * instances.
 */
package org.fenromex.ui.activity

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import app.core.TextStyles
import org.fenromex.R
import org.fenromex.ui.compose.DropdownImage

// Top bar actions and photo menu items of the profile settings screen.
internal object `ComposableSingletons$ActivityProfileSettingsKt` {
    /**
     * Empty body, so the row gets no action content.
     */
    val lambda1: @Composable RowScope.() -> Unit = {
    }
    /**
     * The text labels all use TextStyles.dropdownItem(), so menu entries share one look.
     */
    val lambda2: @Composable () -> Unit = {
        Text(stringResource(R.string.ActivityProfileTakePhoto), Modifier, style = TextStyles.dropdownItem())
    }
    val lambda3: @Composable () -> Unit = {
        Text(stringResource(R.string.ActivityProfileGallery), Modifier, style = TextStyles.dropdownItem())
    }
    val lambda4: @Composable () -> Unit = {
        Text(stringResource(R.string.ActivityProfileDone), Modifier, style = TextStyles.dropdownItem())
    }
    val lambda5: @Composable () -> Unit = {
        DropdownImage(R.drawable.star_circle)
    }
    /**
     * Only this label passes a color, the error color, ahead of the style.
     */
    val lambda6: @Composable () -> Unit = {
        Text(stringResource(R.string.common_remove), Modifier, colorResource(R.color.errorColor), style = TextStyles.dropdownItem())
    }
    val lambda7: @Composable () -> Unit = {
        DropdownImage(R.drawable.trash_times)
    }
}
