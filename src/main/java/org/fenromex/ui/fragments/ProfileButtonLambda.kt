/*
 * Renders a full-width action button with the rate icon and 8dp top padding. Tapping it opens the
 * link from Links.appLink through Navigation, using the held fragment's activity and context. It
 * then reports the profile rate-app event to ArticleStorage.
 */
package org.fenromex.ui.fragments

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource

import app.core.ArticleStorage
import app.core.BrowserLauncher as Navigation
import common.Links

import org.fenromex.R
import org.fenromex.ui.compose.ActionButton
import org.fenromex.ui.compose.ButtonStyle
import org.fenromex.ui.fragments.ComposableSingletons.FragmentsProfileKt.rateButtonLambda

internal class ProfileButtonLambda(private val fragment: FragmentsProfile) {
        @Composable
        operator fun invoke() {
            // The fragment is read only inside onAction, so the activity and context are the ones
            // current at tap time. The report call runs after Navigation.open returns.
            ActionButton(modifier = Modifier.fillMaxWidth().padding(top = dimensionResource(R.dimen.Common_Padding_8dp)),
                    onAction = {
                        Navigation.open(
                            fragment.activity,
                            Links.appLink(fragment.context)
                        )
                        ArticleStorage.reportProfileRateApp()
                    },
                    style = ButtonStyle.AppLink, icon =
            rateButtonLambda)
        }
    }
