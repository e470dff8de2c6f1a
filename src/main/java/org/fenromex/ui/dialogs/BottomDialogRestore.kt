/*
 * Shows a bottom-sheet dialog that asks for an email address, either to restore access or to log
 * in, drawn with Compose inside a fragment view. The restore flag, email state, error text, dialog
 * reference and the onEmailChanged and submitEmail steps all come from the BottomDialogMail base
 * class; this class only lays them out. The companion object packs the launch options into the
 * fragment arguments before showing. showRestore skips the form and opens the restore progress
 * dialog when the profile already has an email.
 */
package org.fenromex.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.fragment.app.FragmentActivity
import app.core.ArticleStorage
import app.core.FragmentHelper
import app.core.TextStyles
import org.fenromex.R
import org.fenromex.ui.compose.AppTheme
import org.fenromex.ui.compose.CommonOutlineEditText
import org.fenromex.ui.compose.SecondaryButton
import org.fenromex.ui.fragments.DialogFragmentDocRestoreProgress
import org.fenromex.ui.views.compose.BottomSheetMain
import org.fenromex.ui.views.compose.CloseButtonIconDialog as closeButtonIconDialog
import org.fenromex.utils.helper.ProfileHelper

/**
 * Declares no fields of its own, so every piece of state the view reads (restore, email, dialog,
 * errorMail) is whatever BottomDialogMail holds for this fragment.
 */
class BottomDialogRestore : BottomDialogMail() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A null saved state means a fresh creation, so the login event is reported once per
        // opening and not again when the fragment is recreated; "from" is the key written by
        // show(), empty unless the caller passed a source.
        if (savedInstanceState == null){
            ArticleStorage.reportProfileLogin(requireArguments().getString("from"))
        }
        // A ComposeView is returned as the fragment's root, so the whole sheet is drawn by
        // RestoreView rather than from an XML layout.
        return ComposeView(requireContext()).apply {
            setContent {
                RestoreView(restore, email)
            }
        }
    }

    /**
     * Uses one layout for both modes: restore chooses, in the same way, between the restore and
     * the authorization resources for the icon, title, description and button label, so adding a
     * mode means touching each of those choices.
     */
    @Composable
    fun RestoreView(restore: Boolean, email: MutableState<String>) {
        AppTheme {
            BottomSheetMain(
                Modifier
                    .fillMaxWidth()
                    .imePadding()
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // начало хидера
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // contentDescription is empty, so accessibility services get no label for
                        // the header icon.
                        Image(
                            painter = painterResource(
                                if (restore) {
                                    R.drawable.ic_magicoon
                                } else {
                                    R.drawable.ic_log_in
                                }
                            ),
                            contentDescription = "",
                        )
                        // The weighted spacer takes all spare width in the row, pushing the close
                        // button to the far end opposite the icon.
                        Spacer(
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f)
                        )
                        // The close button gets the dialog instance, which is how the header can
                        // dismiss the sheet.
                        closeButtonIconDialog(dialog)
                    }
                    // Конец хидера
                    Text(
                        text = stringResource(if (restore) R.string.DialogRestoreTitle else R.string.DialogAutorizationTitle),
                        modifier = Modifier
                            .padding(
                                top = dimensionResource(id = R.dimen.Common_Padding_8dp)
                            ),
                        style = TextStyles.titleStyle()
                    )
                    Text(
                        text = stringResource(if (restore) R.string.DialogRestoreDesc else R.string.DialogAutorizationDesc),
                        modifier = Modifier.padding(
                            top = dimensionResource(id = R.dimen.Common_Padding_24dp)
                        ),
                        style = TextStyles.descriptionStyle()
                    )
                    // Runs before errorMail is read, on every recomposition of this
                    // column.
                    onEmailChanged()
                    // Read into a local once per recomposition, after onEmailChanged has had its
                    // chance to update it, so the field shows the error for the current email
                    // value.
                    val isError = errorMail
                    // The email MutableState is passed as is, so typing writes straight into the
                    // state that submitEmail and the rest of the base class see.
                    CommonOutlineEditText(
                        text = email,
                        modifier = Modifier.padding(
                            top = dimensionResource(
                                id = R.dimen.Common_Padding_8dp
                            )
                        ),
                        errorText = isError,
                        placeholder = {
                            Icon(
                                Icons.Default.Email,
                                contentDescription = null,
                                modifier = Modifier
                            )
                        },
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Email,
                            imeAction = ImeAction.Next
                        ),
                        keyboardActions = KeyboardActions(
                            onNext = {
                                submitEmail()
                            }
                        )
                    )
                    // Triggers the same submitEmail() as the Next key on the email field, so
                    // both submit the same way.
                    SecondaryButton(
                        modifier = Modifier
                            .padding(
                                top = dimensionResource(
                                    id = R.dimen.Common_Padding_16dp
                                )
                            )
                            .fillMaxWidth(),
                        text = stringResource(
                           if (restore) {
                               // The button text differs by mode, but the click action is the same
                               // submitEmail call in both.
                               R.string.DialogRestoreBtnLogin
                           } else {
                               R.string.common_enter
                           }
                        ),
                        onClick = {
                            submitEmail()
                        },
                    )

                }
            }
        }
    }

    companion object {
        /**
         * Callers get defaults for everything but restore; email is nullable and is stored in the
         * Bundle as given, including null.
         */
        fun show(
            fragmentActivity: FragmentActivity,
            restore: Boolean,
            email: String? = "",
            error: String = "",
            from: String = "",
        ) {
            // The same "BottomDialogRestore" tag is used for the canShow check and for the
            // fragment transaction, so any duplicate check in FragmentHelper keys on that tag.
            if (FragmentHelper.instance.canShow(fragmentActivity, "BottomDialogRestore")) {
                val dialog = BottomDialogRestore()
                val args = Bundle()
                // These keys ("restore", "email", "error_mail", "from") are the argument contract;
                // "from" is read back in onCreateView, and the other keys must match whatever the
                // base class reads.
                args.putBoolean("restore", restore)
                args.putString("email", email)
                args.putString("error_mail", error)
                args.putString("from", from)
                dialog.arguments = args
                dialog.show(fragmentActivity.supportFragmentManager, "BottomDialogRestore")
            }
        }

        /**
         * Chooses between two flows: with a stored email the restore continues directly in
         * DialogFragmentDocRestoreProgress; without one the email form opens with an empty email,
         * no error and an empty source.
         */
        fun showRestore(
            fragmentActivity: FragmentActivity,
            restore: Boolean,
        ) {
            // hasMail is checked when the call is made, so an email saved later is only picked up
            // on the next call to showRestore.
            if (ProfileHelper.getInstance(fragmentActivity).hasMail()) {
                DialogFragmentDocRestoreProgress.show(fragmentActivity)
            } else  {
                show(fragmentActivity, restore)
            }
        }
    }
}
