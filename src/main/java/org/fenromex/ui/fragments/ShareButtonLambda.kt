package org.fenromex.ui.fragments

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import app.core.ArticleStorage

import org.fenromex.ui.compose.ActionButton
import org.fenromex.ui.compose.ButtonStyle
import org.fenromex.ui.fragments.ComposableSingletons.FragmentsProfileKt.shareButtonLambda

internal class ShareButtonLambda(private val fragment: FragmentsProfile) {
        @Composable
        operator fun invoke() {
            // A blank link becomes "", so the shared body then ends with a single trailing space.
            // The share event is logged after shareText returns.
            ActionButton(modifier = Modifier.fillMaxWidth(), onAction = {
                    val last4Digits = fragment.sharingData.caption.takeIf { !it.isBlank() } ?: ""
                    fragment.shareText(fragment.sharingData.emailSubject, "${fragment.sharingData.emailText} $last4Digits")
                    ArticleStorage.reportProfileShare()
                }, style = ButtonStyle.Share, icon =
            shareButtonLambda)
        }
    }
