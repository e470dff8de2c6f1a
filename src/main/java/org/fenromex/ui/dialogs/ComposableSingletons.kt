/*
 * Holds ready-made composable hint lambdas, one per nested object, each drawing fixed placeholder
 * text with no state or parameters. Callers can reuse the same instance instead of building a new
 * lambda.
 */
package org.fenromex.ui.dialogs

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import app.core.TextStyles
import org.fenromex.R
import org.fenromex.ui.compose.InputPlaceHolder

object ComposableSingletons {
    object BottomDialogInputCodeKt {
        /**
         * Draws six spaced underscores in the ColorNoFines color with the placeholder text style.
         */
        val inputCodeLambda: @Composable () -> Unit = {
            Text(
                "_ _ _ _ _ _",
                color = colorResource(
                    R.color.ColorNoFines
                ),
                style = TextStyles.placeholder()
            )
        }
    }

    object BottomDialogRayBonusKt {
        /**
         * Shows the same DialogRestoreExpMail string as restoreLambda, so changing that resource
         * changes both hints.
         */
        val rayBonusLambda: @Composable () -> Unit = {
            InputPlaceHolder(
                stringResource(
                    R.string.DialogRestoreExpMail
                )
            )
        }
    }

    object BottomDialogRestoreKt {
        val restoreLambda: @Composable () -> Unit = {
            InputPlaceHolder(
                stringResource(
                    R.string.DialogRestoreExpMail
                )
            )
        }
    }
}
