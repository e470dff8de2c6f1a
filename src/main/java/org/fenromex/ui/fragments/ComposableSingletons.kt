package org.fenromex.ui.fragments

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import common.captionTextStyle
import org.fenromex.R
import org.fenromex.ui.compose.ButtonStatIconSecondary
import org.fenromex.ui.compose.ChevronIcon
import org.fenromex.ui.compose.TextRoundButton

/**
 * Each val is built once, when this object is first used, so every caller gets the same lambda
 * instance across recompositions.
 */
internal object ComposableSingletons {

    object FragmentsProfileKt {

        /**
         * Content of the sign-in form of the profile: the sign-in icon over its caption.
         */
        val profileEnterLambda: @Composable ColumnScope.() -> Unit = {
            Image(
                painterResource(R.drawable.ic_log_in),
                "",
                Modifier.size(dimensionResource(R.dimen.Common_Padding_24dp))
            )
            Text(
                stringResource(R.string.ActivityProfileEnter),
                Modifier.padding(top = dimensionResource(R.dimen.Common_Padding_8dp)),
                style = captionTextStyle()
            )
        }

        /**
         * Row of the settings button. Every row lambda below emits icon, label and chevron in that
         * order; weight(1f) gives the label the width left, which pushes the chevron to the end.
         */
        val settingsButtonLambda: @Composable RowScope.() -> Unit = {
            ButtonStatIconSecondary(R.drawable.ic_settings)
            TextRoundButton(Modifier.weight(1f), stringResource(R.string.ActivitySettingsTitle))
            ChevronIcon(Modifier)
        }

        /** Row of the saved cards button. */
        val saveCardsButtonLambda: @Composable RowScope.() -> Unit = {
            ButtonStatIconSecondary(R.drawable.ic_credit_card_svg)
            TextRoundButton(Modifier.weight(1f), stringResource(R.string.FinesDocumentsForm_SaveCards))
            ChevronIcon(Modifier)
        }

        /** Row of the about button. */
        val aboutButtonLambda: @Composable RowScope.() -> Unit = {
            ButtonStatIconSecondary(R.drawable.ic_info_circle)
            TextRoundButton(Modifier.weight(1f), stringResource(R.string.AboutForm_Title))
            ChevronIcon(Modifier)
        }

        /** Row of the rate button. */
        val rateButtonLambda: @Composable RowScope.() -> Unit = {
            ButtonStatIconSecondary(R.drawable.ic_star_shooting)
            TextRoundButton(Modifier.weight(1f), stringResource(R.string.ActivityProfileRate))
            ChevronIcon(Modifier)
        }

        /** Row of the share button. */
        val shareButtonLambda: @Composable RowScope.() -> Unit = {
            ButtonStatIconSecondary(R.drawable.icon_share_teal700_24_svg)
            TextRoundButton(Modifier.weight(1f), stringResource(R.string.AboutForm_Share))
            ChevronIcon(Modifier)
        }

        /** Row of the test page button. */
        val testButtonLambda: @Composable RowScope.() -> Unit = {
            ButtonStatIconSecondary(R.drawable.ic_account_green_svg)
            TextRoundButton(Modifier.weight(1f), stringResource(R.string.TestPage_TestBtn))
            ChevronIcon(Modifier)
        }
    }
}
