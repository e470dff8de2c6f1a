package org.fenromex.ui.fragments

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import common.Analytics

import org.fenromex.ui.compose.ActionButton
import org.fenromex.ui.compose.ButtonStyle

internal class ShareButtonLambda(private val fragment: FragmentsProfile) {
        @Composable
        operator fun invoke() {
            // A blank link becomes "", so the shared body then ends with a single trailing space.
            // The share event is logged after shareApp returns.
            ActionButton(modifier = Modifier.fillMaxWidth(), onAction = {
                    val last4Digits = fragment.sharingData.link.takeIf { !it.isBlank() } ?: ""
                    fragment.shareApp(fragment.sharingData.emailSubject, "${fragment.sharingData.emailBody} $last4Digits")
                    Analytics.profileShareClicked()
                }, style = ButtonStyle.Share, icon =
            shareButtonLambda)
        }
    }
