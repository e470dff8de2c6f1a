package org.fenromex.ui.fragments

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import org.fenromex.R
import org.fenromex.ui.compose.ButtonStatIconSecondary
import org.fenromex.ui.compose.ChevronIcon
import org.fenromex.ui.compose.TextRoundButton
import app.core.ButtonContentScope
import app.core.ComposableLambdaFactory
import app.core.FormContentScope
import app.core.ResourceDimens
import app.core.ResourcePainters
import app.core.ResourceStrings
import app.core.TextStyles
import app.core.WeightModifier

/**
 * Each val is built once, when this object is first used, so every caller gets the same lambda
 * instance across recompositions.
 */
internal object ComposableSingletons {

    object FragmentsProfileKt {

        /**
         * This body never reads the form scope. The skip test therefore masks 0x51, which ignores
         * the scope's change bits. The body runs unless the flags equal 0x10 and the composer
         * reports that it may skip.
         */
        val profileEnterLambda = ComposableLambdaFactory.composableLambdaInstance(
            734883809,
            false
        ) { profileForm: FormContentScope, composer: Composer, i: Int ->
            if ((i and 0x51) != 0x10 || !composer.skipping) {
                // Start and end are each guarded by the same check, so trace sections stay paired
                // while tracing is on.
                if (isTraceInProgress())
                    traceEventStart(
                        734883809, i, -1, "org.fenromex.ui.fragments.ComposableSingletons\$FragmentsProfileKt.lambda-1.<anonymous> (FragmentsProfile.kt:272)"
                    )
                Image(
                    ResourcePainters.painter(R.drawable.ic_log_in, composer, 0),
                    "",
                    Modifier.size(
                        ResourceDimens.dimen(R.dimen.Common_Padding_24dp, composer, 0)
                    ), null, null, 0.0f, null, composer, 56, 120
                )
                Text(
                    ResourceStrings.string(R.string.ActivityProfileEnter, composer, 0),
                    Modifier.padding(top = ResourceDimens.dimen(R.dimen.Common_Padding_8dp, composer, 0)),
                    0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    TextStyles.style(composer, 0), composer, 0, 0, 65532
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // Leaves the icon and title from the previous pass in place instead of running the
                // body again.
                composer.skipToGroupEnd()
            }
        }


        val settingsButtonLambda = ComposableLambdaFactory.composableLambdaInstance(
            1565147364,
            false
        ) { whiteRoundedButton: ButtonContentScope, composer: Composer, i: Int ->
            // the scope's change state is only used for the skip decision
            var dirty = i
            // Bits 1–3 (mask 14) carry the scope's change state from the caller. Zero means
            // unknown, so the composer is asked and either 4 (changed) or 2 (same) is written in.
            if ((i and 14) == 0) {
                dirty = dirty or if (composer.changed(whiteRoundedButton)) 4 else 2
            }
            // Mask 91 keeps bit 0, the scope's bits and the next slot's bits, and 18 means both
            // are "same". For example, i = 16 with an unchanged scope gives dirty = 18, so the
            // body is skipped if the composer allows it. i = 0 gives dirty = 2, so the body runs.
            if ((dirty and 91) != 18 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1565147364,
                        i,
                        -1,
                        "org.fenromex.ui.fragments.ComposableSingletons\$FragmentsProfileKt.lambda-2.<anonymous> (FragmentsProfile.kt:431)"
                    )
                }
                // The calls emit icon, label and chevron in that order. Every row lambda below
                // keeps the same order.
                ButtonStatIconSecondary(R.drawable.ic_settings, composer, 0)
                TextRoundButton(
                    WeightModifier.weight(whiteRoundedButton, Modifier, 1.0f, false, 2, null),
                    ResourceStrings.string(R.string.ActivitySettingsTitle, composer, 0),
                    null, composer, 0, 4
                )
                ChevronIcon(Modifier, composer, 6)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // Keeps the row's previously emitted content when both the scope and the flags
                // report no change.
                composer.skipToGroupEnd()
            }
        }


        /**
         * This and the following button lambdas repeat settingsButtonLambda's change check, skip
         * test and trace pairing. Only the icon and string resources and the key differ, so a
         * change to that flow belongs in every copy.
         */
        val saveCardsButtonLambda = ComposableLambdaFactory.composableLambdaInstance(
            974111501,
            false
        ) { whiteRoundedButton: ButtonContentScope, composer: Composer, i: Int ->
            var dirty = i
            if ((i and 14) == 0) {
                dirty = dirty or if (composer.changed(whiteRoundedButton)) 4 else 2
            }
            if ((dirty and 91) != 18 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        974111501,
                        i,
                        -1,
                        "org.fenromex.ui.fragments.ComposableSingletons\$FragmentsProfileKt.lambda-3.<anonymous> (FragmentsProfile.kt:455)"
                    )
                }
                ButtonStatIconSecondary(R.drawable.ic_credit_card_svg, composer, 0)
                TextRoundButton(
                    WeightModifier.weight(whiteRoundedButton, Modifier, 1.0f, false, 2, null),
                    ResourceStrings.string(R.string.FinesDocumentsForm_SaveCards, composer, 0),
                    null, composer, 0, 4
                )
                ChevronIcon(Modifier, composer, 6)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }


        val aboutButtonLambda = ComposableLambdaFactory.composableLambdaInstance(
            -669837268,
            false
        ) { whiteRoundedButton: ButtonContentScope, composer: Composer, i: Int ->
            var dirty = i
            if ((i and 14) == 0) {
                dirty = dirty or if (composer.changed(whiteRoundedButton)) 4 else 2
            }
            if ((dirty and 91) != 18 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -669837268,
                        i,
                        -1,
                        "org.fenromex.ui.fragments.ComposableSingletons\$FragmentsProfileKt.lambda-4.<anonymous> (FragmentsProfile.kt:470)"
                    )
                }
                ButtonStatIconSecondary(R.drawable.ic_info_circle, composer, 0)
                TextRoundButton(
                    WeightModifier.weight(whiteRoundedButton, Modifier, 1.0f, false, 2, null),
                    ResourceStrings.string(R.string.AboutForm_Title, composer, 0),
                    null, composer, 0, 4
                )
                ChevronIcon(Modifier, composer, 6)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }


        val rateButtonLambda = ComposableLambdaFactory.composableLambdaInstance(
            1981181259,
            false
        ) { whiteRoundedButton: ButtonContentScope, composer: Composer, i: Int ->
            var dirty = i
            if ((i and 14) == 0) {
                dirty = dirty or if (composer.changed(whiteRoundedButton)) 4 else 2
            }
            if ((dirty and 91) != 18 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1981181259,
                        i,
                        -1,
                        "org.fenromex.ui.fragments.ComposableSingletons\$FragmentsProfileKt.lambda-5.<anonymous> (FragmentsProfile.kt:488)"
                    )
                }
                ButtonStatIconSecondary(R.drawable.ic_star_shooting, composer, 0)
                TextRoundButton(
                    WeightModifier.weight(whiteRoundedButton, Modifier, 1.0f, false, 2, null),
                    ResourceStrings.string(R.string.ActivityProfileRate, composer, 0),
                    null, composer, 0, 4
                )
                ChevronIcon(Modifier, composer, 6)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }


        val shareButtonLambda = ComposableLambdaFactory.composableLambdaInstance(
            337232490,
            false
        ) { whiteRoundedButton: ButtonContentScope, composer: Composer, i: Int ->
            var dirty = i
            if ((i and 14) == 0) {
                dirty = dirty or if (composer.changed(whiteRoundedButton)) 4 else 2
            }
            if ((dirty and 91) != 18 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        337232490,
                        i,
                        -1,
                        "org.fenromex.ui.fragments.ComposableSingletons\$FragmentsProfileKt.lambda-6.<anonymous> (FragmentsProfile.kt:508)"
                    )
                }
                ButtonStatIconSecondary(R.drawable.icon_share_teal700_24_svg, composer, 0)
                TextRoundButton(
                    WeightModifier.weight(whiteRoundedButton, Modifier, 1.0f, false, 2, null),
                    ResourceStrings.string(R.string.AboutForm_Share, composer, 0),
                    null, composer, 0, 4
                )
                ChevronIcon(Modifier, composer, 6)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }


        val testButtonLambda = ComposableLambdaFactory.composableLambdaInstance(
            -1894588567,
            false
        ) { whiteRoundedButton: ButtonContentScope, composer: Composer, i: Int ->
            var dirty = i
            if ((i and 14) == 0) {
                dirty = dirty or if (composer.changed(whiteRoundedButton)) 4 else 2
            }
            if ((dirty and 91) != 18 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1894588567,
                        i,
                        -1,
                        "org.fenromex.ui.fragments.ComposableSingletons\$FragmentsProfileKt.lambda-7.<anonymous> (FragmentsProfile.kt:610)"
                    )
                }
                ButtonStatIconSecondary(R.drawable.ic_account_green_svg, composer, 0)
                TextRoundButton(
                    WeightModifier.weight(whiteRoundedButton, Modifier, 1.0f, false, 2, null),
                    ResourceStrings.string(R.string.TestPage_TestBtn, composer, 0),
                    null, composer, 0, 4
                )
                ChevronIcon(Modifier, composer, 6)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    }
}
