/*
 * A Compose-based bottom sheet dialog that is offered once and points the user to the profile
 * screen. The companion's show reads the default shared preference "show_move_paid_history" and
 * asks the policy holder before it creates the fragment. onCreateView then writes that flag as
 * false and sets the Compose content. Later calls to show therefore do nothing while the flag
 * stays false. Both buttons dismiss the sheet, and the primary one first switches the bottom
 * navigation to the profile tab.
 */
package org.fenromex.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.preference.PreferenceManager

import org.fenromex.R
import org.fenromex.ui.activity.MainActivity
import org.fenromex.ui.compose.ContentBlock
import org.fenromex.ui.compose.PrimaryButton
import org.fenromex.ui.compose.SecondaryButton
import org.fenromex.ui.views.compose.BottomSheetMain

import app.core.FragmentHelper as DialogPolicyHolder
import common.titleTextStyle

class BottomDialogMovePaidHistory : BaseBottomDialog() {

    /**
     * Builds the sheet: a centred title, a separator line, then the primary and secondary buttons,
     * stacked through their top padding.
     */
    @Composable
    fun DialogViewMoveHistory() {
        BottomSheetMain(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            sidePaddingRes = R.dimen.Common_Padding_20dp
        ) {
            Text(
                stringResource(R.string.DialogMovePaidHistoryTitle), modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        bottom = dimensionResource(id = R.dimen.Common_Padding_20dp)
                    ),
                textAlign = TextAlign.Center, style = titleTextStyle()
            )

            ContentBlock {
            }

            // Thin separator line with horizontal insets
            Spacer(
                Modifier
                    .background(colorResource(id = R.color.dialog_button))
                    .padding(horizontal = dimensionResource(id = R.dimen.Common_Padding_16dp))
                    .background(colorResource(id = R.color.PaidHistoryBorder))
                    .fillMaxWidth()
                    .height(dimensionResource(id = R.dimen.Common_Final_1dp))
            )

            ContentBlock {
            }


            PrimaryButton(
                Modifier
                    .padding(
                        top = dimensionResource(id = R.dimen.Common_Padding_32dp)
                    )
                    .fillMaxWidth(),
                stringResource(R.string.DialogMovePaidHistoryGoToProfile),
                R.color.input_back
            ) {
                // requireActivity throws if the fragment is detached, and the is-check guards the
                // cast. Under any other host activity the button only dismisses.
                if (requireActivity() is MainActivity) {
                    (requireActivity() as MainActivity).selectBottomItem(R.id.action_profile)

                }
                // dialog is nullable on the fragment, so the safe call skips dismissal if no
                // dialog exists.
                dialog?.dismiss()
            }

            SecondaryButton(
                Modifier
                    .padding(
                        top = dimensionResource(id = R.dimen.Common_Padding_8dp)
                    )
                    .fillMaxWidth(),
                stringResource(R.string.common_understand)
            ) {
                dialog?.dismiss()
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // The flag is cleared when the view is built, not on a button press. Closing the sheet in
        // any way, such as swiping it down, still counts as shown. apply() writes asynchronously
        // without blocking.
        return ComposeView(requireContext()).apply {
            // The dialog is shown only once
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("show_move_paid_history", false).apply()
            // setContent defers composition, so DialogViewMoveHistory runs once the ComposeView is
            // attached, and recomposes from then on.
            setContent {
                DialogViewMoveHistory()
            }
        }
    }


    companion object {

        fun show(appCompatActivity: AppCompatActivity) {
            // The default of true means a missing key, as on a fresh install, allows the dialog.
            if (PreferenceManager.getDefaultSharedPreferences(appCompatActivity)
                    .getBoolean("show_move_paid_history", true)
            ) {
                // The class name is passed here as the key and reused below as the fragment
                // manager tag.
                if (DialogPolicyHolder.canShowDialog(appCompatActivity, "BottomDialogMovePaidHistory")) {
                    val dialog = BottomDialogMovePaidHistory()
                    dialog.show(appCompatActivity.supportFragmentManager, "BottomDialogMovePaidHistory")
                }
            }
        }
    }
}
