/*
 * Displays a full-screen progress dialog whose content is drawn with Compose inside a ComposeView.
 * The dialog shows three stacked loading cards with arrows between them. Creating the view starts
 * a three-second main-thread timer. When the timer fires, the dialog is dismissed and the
 * restore-failure dialog opens with retry enabled. Callers go through the companion show method,
 * which creates the fragment only when FragmentHelper permits it.
 */
package org.fenromex.ui.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.fragment.app.FragmentActivity
import app.core.FragmentHelper
import app.core.TextStyles
import org.fenromex.R
import org.fenromex.ui.compose.AppTheme
import org.fenromex.ui.compose.CardDefault
import org.fenromex.ui.compose.MainFormColumn
import org.fenromex.ui.dialogs.DialogRestoreDocFail
import org.fenromex.ui.dialogs.FullScreenDialog

class DialogFragmentDocRestoreProgress : FullScreenDialog() {

    @Composable
    fun DialogRestore() {
        AppTheme {
            MainFormColumn(
                modifier = Modifier
                    .width(dimensionResource(R.dimen.DialogDefWidth)),
                backgroundColor = android.R.color.transparent,
                verticalArrangement = Arrangement.Center,
            ) {

                // The three stages always appear together in this fixed order. No state tracks
                // which stage is current, so every card's spinner runs at the same time.
                LoadingBlock(text = getString(R.string.DialogRestoreStage1))

                // An arrow sits only between neighbouring cards, so three cards get two arrows.
                IvNextStage()

                LoadingBlock(text = getString(R.string.DialogRestoreStage2))

                IvNextStage()

                LoadingBlock(text = getString(R.string.DialogRestoreStage3))
            }
        }
    }

    @Composable
    fun IvNextStage() {
        // The fixed 16 by 28 size keeps the arrow's proportions independent of the drawable's own
        // size, and the vertical padding spaces the cards apart.
        Image(
            modifier = Modifier
                .padding(vertical = dimensionResource(R.dimen.Common_Padding_20dp))
                .size(
                    width = dimensionResource(R.dimen.Common_Padding_16dp),
                    height = dimensionResource(R.dimen.Common_Padding_28dp),
                ),
            painter = painterResource(R.drawable.arrow_bottom),
            contentDescription = "",
        )
    }

    @Composable
    fun LoadingBlock(text: String) {
        CardDefault(
            modifier = Modifier,
            contentPaddingRes = R.dimen.Common_Padding_24dp,
        ) {
            // With no progress value, the indicator is indeterminate and spins until the dialog
            // closes. Calling align with a horizontal alignment means the card's content lambda
            // runs in a ColumnScope.
            CircularProgressIndicator(
                modifier = Modifier
                    .size(dimensionResource(R.dimen.Common_Padding_32dp))
                    .align(Alignment.CenterHorizontally),
                color = colorResource(R.color.ToolbarGreyButton),
            )

            // Because of fillMaxWidth, TextAlign.Center centres the text across the whole card and
            // not just within the text's own width.
            Text(
                modifier = Modifier
                    .padding(top = dimensionResource(R.dimen.Common_Padding_12dp))
                    .fillMaxWidth(),
                text = text,
                color = colorResource(R.color.my_secondary_text_default_material_light),
                textAlign = TextAlign.Center,
                style = TextStyles.loadingTextStyle(),
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Closes the progress dialog after 3 seconds and shows the restore failure dialog
        Handler(Looper.getMainLooper()).postDelayed({
            // The callback runs on the main looper, so the dismissal and the new dialog are
            // handled on the UI thread.
            dismissWithFailure()
        }, 3000)

        // The returned ComposeView becomes the fragment's whole view, and setContent composes
        // DialogRestore once the view is attached.
        return ComposeView(requireActivity()).apply {
            setContent {
                DialogRestore()
            }
        }
    }

    private fun dismissWithFailure() {
        // Dismissal and the failure dialog happen only when the dialog is non-null. Otherwise the
        // callback does nothing.
        dialog?.let { dialog ->
            dialog.dismiss()
            // The failure dialog is launched only after dismiss, so the progress and failure
            // dialogs are never requested at the same time.
            DialogRestoreDocFail.Launcher.show(
                fragmentActivity = requireActivity(),
                errorString = getString(R.string.DialogRestoreFail),
                errorRetry = true,
            )
        }
    }

    companion object {
        fun show(fragmentActivity: FragmentActivity) {
            // If canShowDialog returns false for this tag, nothing is created. The same string is
            // used for both the check and the fragment manager tag.
            if (FragmentHelper.canShowDialog(fragmentActivity, "DialogFragmentDocRestoreProgress")) {
                DialogFragmentDocRestoreProgress()
                    .show(fragmentActivity.supportFragmentManager, "DialogFragmentDocRestoreProgress")
            }
        }
    }

}
