/*
 * Draws the profile bonus block inside a caller's column: a row with a 24dp crown and, for loyal
 * users, the bonus count, a divider filling the spare width and a small chevron, then a caption
 * below the row.
 */
package org.fenromex.ui.fragments

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import androidx.compose.foundation.layout.ColumnScope as ProfileFormScope
import androidx.compose.runtime.MutableIntState as IntStateValue
import app.core.TextStyles as MaterialTypography
import org.fenromex.ui.compose.DefDivider as Divider

import org.fenromex.R

/**
 * Bonus block of the profile form: a crown icon, for loyal users followed by
 * the bonus amount, a filling divider and a chevron, with the bonus caption below.
 */
internal class ProfileBonusHeader(
    private val loyal: Boolean,
    private val bonus: IntStateValue
) {
    /**
     * An extension on the column scope, so calling it inside a Column stacks the row and the
     * caption as two children; it reads bonus.intValue, so a change to that state recomposes it.
     */
    @Composable
    operator fun ProfileFormScope.invoke() {
        Row(
            verticalAlignment = Alignment.CenterVertically
            , modifier = Modifier
                .fillMaxWidth()
        ) {
            Image(
                painterResource(id = R.drawable.ic_crown),
                contentDescription = "",
                modifier = Modifier.Companion.size(dimensionResource(R.dimen.Common_Padding_24dp))
            )
            // The loyal flag is fixed at construction, so switching it needs a new instance; for
            // users who are not loyal the row holds only the crown.
            if (loyal) {
                androidx.compose.material3.Text(
                    text = bonus.intValue.toString(),
                    color = colorResource(id = R.color.secondary),
                    modifier = Modifier.padding(
                        start = dimensionResource(R.dimen.Common_Padding_6dp)
                    ),
                    style = MaterialTypography.valueStyle()
                )
                // Weight 1f gives the divider whatever width the crown, count and chevron leave,
                // which pushes the chevron to the row's end.
                Divider(Modifier.fillMaxWidth().weight(1f))
                org.fenromex.ui.compose.ChevronIconSmall(Modifier)
            }
        }

        androidx.compose.material3.Text(
            text = stringResource(R.string.ActivityProfileBonus),
            modifier = Modifier.padding(
                top = dimensionResource(R.dimen.Common_Padding_8dp)
            ),
            style = MaterialTypography.caption()
        )
    }
}
