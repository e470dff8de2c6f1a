/*
 * Shows a notification prompt as a dialog whose whole content is drawn with Compose. The bell
 * image, title and description sit above two buttons. Each button dismisses the fragment's dialog.
 * The decline button only logs an event first. The confirm button first passes this fragment and
 * the "show_system_dialog" argument to NotificationDialogBase.notifyMainActivity. onCreateView
 * hosts the composable in a ComposeView, and onStart makes the dialog window's background
 * transparent so only the card is visible.
 */
package org.fenromex.ui.fragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import app.core.ArticleStorage
import app.core.TextStyles
import org.fenromex.ui.compose.CardDialog
import org.fenromex.ui.compose.SecondaryButton
import org.fenromex.ui.compose.TransparentButton
import org.fenromex.ui.dialogs.NotificationDialogBase
import org.fenromex.ui.views.compose.CloseButtonIconDialogNotif as closeButtonIconDialogNotif

class DialogFragmentNotificationTest : NotificationDialogBase() {

    @Composable
    fun DialogViewNotificationTest() {
        // The align calls on the close button and the image rely on this card's content scope
        // accepting horizontal alignment, so children stack vertically and can be placed left,
        // centre or right.
        CardDialog(Modifier) {
            // Receives the fragment's nullable dialog so the close icon can dismiss the same
            // dialog the buttons do.
            closeButtonIconDialogNotif(
                dialog,
                org.fenromex.R.dimen.Common_Padding_0dp_Final,
                Modifier.align(Alignment.End)
            )
            Image(
                painter = painterResource(org.fenromex.R.drawable.ring_bell),
                contentDescription = "",
                modifier = Modifier
                    .width(dimensionResource(org.fenromex.R.dimen.Common_Picture72dp))
                    .height(dimensionResource(org.fenromex.R.dimen.Common_Padding_48dp))
                    .align(Alignment.CenterHorizontally)
            )
            Text(
                text = stringResource(org.fenromex.R.string.DialogNotificationDialogTitle),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = dimensionResource(org.fenromex.R.dimen.Common_Padding_16dp)),
                textAlign = TextAlign.Center,
                style = TextStyles.fontNotificationDialogTitleSf()
            )
            Text(
                text = stringResource(org.fenromex.R.string.DialogNotificationDialogDesc),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = dimensionResource(org.fenromex.R.dimen.Common_Padding_16dp)),
                textAlign = TextAlign.Center,
                style = TextStyles.fontNotificationDialogDescSf()
            )
            // Declining only logs the event and closes the dialog; notifyMainActivity is not
            // called on this path.
            TransparentButton(
                modifier = Modifier
                    .padding(top = dimensionResource(org.fenromex.R.dimen.Common_Padding_20dp))
                    .fillMaxWidth(),
                text = stringResource(org.fenromex.R.string.common_no_thanks),
                colorBack = org.fenromex.R.color.errorColor,
                onClick = {
                    ArticleStorage.logNotificationDialogEvent("Кнопка отмена")
                    dialog?.dismiss()
                }
            )
            // requireArguments throws if the fragment was created without an arguments bundle, and
            // a bundle lacking "show_system_dialog" yields false. notifyMainActivity runs before
            // dismiss, while the fragment is still attached.
            SecondaryButton(
                modifier = Modifier
                    .padding(top = dimensionResource(org.fenromex.R.dimen.Common_Padding_8dp))
                    .fillMaxWidth(),
                text = stringResource(org.fenromex.R.string.DialogNotificationButton),
                onClick = {
                    NotificationDialogBase.notifyMainActivity(
                        this@DialogFragmentNotificationTest,
                        requireArguments().getBoolean("show_system_dialog")
                    )
                    dialog?.dismiss()
                }
            )
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The ComposeView is built from the fragment's context, and DialogViewNotificationTest is
        // composed once the view is attached.
        return ComposeView(requireContext()).apply {
            setContent {
                DialogViewNotificationTest()
            }
        }

    }

    override fun onStart() {
        super.onStart()
        // dialog is null when the fragment is not being shown as a dialog, and then the background
        // is left as it is.
        val dialog = dialog
        if (dialog != null) {
            // Clearing the window background removes the default dialog frame behind the card's
            // own shape.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

}
