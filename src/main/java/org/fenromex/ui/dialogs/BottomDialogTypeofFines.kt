/*
 * Shows a bottom-sheet dialog with two payment choices, fines or FSSP, and reports the chosen one
 * to the fragment that opened it. The companion show stores the two button labels in the arguments
 * and attaches the dialog to the caller's childFragmentManager, which makes the caller its
 * parentFragment. onCreateView reads the labels back, with string resources as defaults, and
 * passes them to DialogViewPayFines. That composable draws an icon row, a title and two buttons.
 * Each button calls the parent's IClickPayFines method and then dismisses the dialog.
 */
package org.fenromex.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.fragment.app.Fragment
import app.core.FragmentHelper as DialogShowHelper
import common.largeText1Bold
import org.fenromex.R
import org.fenromex.ui.compose.SecondaryButton as ComposeElementButton
import org.fenromex.ui.compose.ComposeElementIcon
import org.fenromex.ui.views.compose.BottomSheetMain
import org.fenromex.ui.views.compose.ComposeUiBlock

@Suppress("KDocMissingDocumentation")
class BottomDialogTypeofFines : BaseBottomDialog() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val composeView = ComposeView(requireContext()).apply {
            setContent {
                // The labels come from the arguments that show writes under these keys, and are
                // read again on each composition. A dialog created without those arguments falls
                // back to the default string resources.
                val finesText = arguments?.getString("fines_text") ?: getString(R.string.fines_list_dialog_def_fines)
                val fsspText = arguments?.getString("fssp_text") ?: getString(R.string.fines_list_dialog_def_fssp)

                // finesText becomes the first button's label and fsspText the second's.
                DialogViewPayFines(finesText, fsspText)
            }
        }
        return composeView
    }

    @Composable
    fun DialogViewPayFines(finesText: String, fsspText: String) {
        BottomSheetMain(
            Modifier.fillMaxWidth(),
            Alignment.CenterHorizontally,
            sidePaddingRes = R.dimen.Common_Padding_20dp
        ) {
            Row(
                modifier = Modifier.fillMaxWidth()
            ) {
                ComposeElementIcon(
                    modifier = Modifier.size(dimensionResource(id = R.dimen.Common_Padding_48dp)),
                    icon = R.drawable.coin_icon
                )
                // The weighted Spacer takes the row's leftover width, which pushes the following
                // block to the right edge, opposite the icon.
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth(1f)
                        .weight(1f),
                )
                ComposeUiBlock(dialog, paddingRes = R.dimen.Common_Padding_0dp_Final)
            }
            Text(
                modifier = Modifier
                    .padding(top = dimensionResource(id = R.dimen.Common_Padding_12dp)),
                text = stringResource(R.string.fines_list_dialog_type_title),
                style = largeText1Bold
            )

            // The parent fragment must implement IClickPayFines. When the dialog is opened through
            // show, the calling fragment is that parent. If the parent does not implement the
            // interface, or there is no parent, this cast throws while the content is being
            // composed.
            val iClickPayFines = parentFragment as IClickPayFines

            // Fines button
            ComposeElementButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = dimensionResource(id = R.dimen.Common_Padding_24dp)),
                text = finesText,
                onClick = {
                    iClickPayFines.onFinesClick()
                    dialog?.dismiss()
                }
            )

            // FSSP button
            ComposeElementButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = dimensionResource(id = R.dimen.Common_Padding_8dp)),
                text = fsspText,
                onClick = {
                    iClickPayFines.onFsspClick()
                    dialog?.dismiss()
                }
            )
        }
    }
    companion object {
        /**
         * Nothing happens when the helper refuses the tag. The same tag string is passed to both
         * the check and dlg.show, so they refer to the same dialog.
         */
        fun show(fragment: Fragment, finesText: String, fsspText: String) {
            // The helper decides whether a dialog with this tag may be shown now
            val canShow = DialogShowHelper.canShowDialog(fragment, "BottomDialogTypeofFines")
            if (canShow) {
                val dlg = BottomDialogTypeofFines()
                // The labels are kept in the arguments Bundle rather than in fields, so they are
                // still there when the system recreates the fragment.
                val args = Bundle().apply {
                    putString("fines_text", finesText)
                    putString("fssp_text", fsspText)
                }
                dlg.arguments = args
                // Showing the dialog through the caller's childFragmentManager is what makes
                // parentFragment resolve to the caller for the IClickPayFines cast.
                dlg.show(fragment.childFragmentManager, "BottomDialogTypeofFines")
            }
        }
    }

    /**
     * Both callbacks run on the parent before the dialog dismisses itself.
     */
    interface IClickPayFines {
        fun onFinesClick()
        fun onFsspClick()
    }
}
