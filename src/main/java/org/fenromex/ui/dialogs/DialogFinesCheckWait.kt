/*
 * Shows a waiting dialog with a car picture, a title, a description and two buttons, and reports
 * its show, stop and wait events to ArticleStorage with a caller-supplied source string.
 * Launcher.show stores that source in the fragment arguments under "from", and onCreateView reads
 * it back into fromSource before the first show report. Stop finishes the host activity, wait only
 * dismisses the dialog, and a cancel finishes the activity unless Launcher.dismiss has cleared
 * finishOnCancel first.
 */
package org.fenromex.ui.dialogs

import android.content.DialogInterface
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
import androidx.fragment.app.FragmentActivity
import app.core.ArticleStorage
import app.core.BaseDialogFragment
import app.core.TextStyles
import org.fenromex.R
import org.fenromex.ui.compose.AppTheme
import org.fenromex.ui.compose.DialogMain
import org.fenromex.ui.compose.SecondaryButton
import org.fenromex.ui.compose.TransparentButton

class DialogFinesCheckWait : BaseDialogFragment() {

    /**
     * When true, cancelling the dialog, for example by back press or an outside touch, also
     * finishes the host activity; Launcher.dismiss sets it to false before closing.
     */
    var finishOnCancel = true
    /**
     * Source label passed to every ArticleStorage report; it keeps the Russian default until
     * onCreateView reads the "from" argument, and only this class can change it.
     */
    var fromSource = "Неизвестно"
        private set

    @Composable
    fun DialogCheckView() = AppTheme {
        // Stop reports a cancel and finishes the activity directly, while wait reports and calls
        // dismiss; dismiss does not route through onCancel, so waiting never finishes the activity
        // whatever finishOnCancel holds.
        DialogMain(
            modifier = Modifier,
            horizontalAlignment = Alignment.CenterHorizontally,
            content = {
                //авто
                Image(
                    painter = painterResource(
                        id = R.drawable.car_wait
                    ),
                    contentDescription = "",
                    modifier = Modifier
                        .width(dimensionResource(R.dimen.Common_Picture98dp))
                        .height(dimensionResource(R.dimen.Common_Picture104dp)),
                )

                //большой текст
                Text(
                    text = stringResource(R.string.DialogCheckFinesLongTitle),
                    modifier = Modifier
                        .padding(
                            top = dimensionResource(R.dimen.Common_Padding_16dp)
                        ),
                    style = TextStyles.title(),
                    textAlign = TextAlign.Center
                )

                //текст
                Text(
                    text = stringResource(R.string.DialogCheckFinesLongDesc),
                    modifier = Modifier
                        .padding(
                            top = dimensionResource(R.dimen.Common_Padding_8dp)
                        ),
                    style = TextStyles.description(),
                    textAlign = TextAlign.Center
                )

                TransparentButton(
                    text = stringResource(R.string.common_stop),
                    modifier = Modifier
                        .padding(
                            top = dimensionResource(R.dimen.Common_Padding_16dp)
                        )
                        .fillMaxWidth(),
                    colorBack = R.color.errorColor,
                    onClick = {
                        ArticleStorage.reportDebtDialogCancel(fromSource)
                        activity?.finish()
                    }
                )

                SecondaryButton(
                    text = stringResource(R.string.common_wait),
                    modifier = Modifier
                        .padding(
                            top = dimensionResource(R.dimen.Common_Padding_8dp)
                        )
                        .fillMaxWidth(),
                    onClick = {
                        ArticleStorage.reportDebtDialogWait(fromSource)
                        dialog?.dismiss()
                    }
                )
            }
        )
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        if (finishOnCancel) {
            activity?.finish()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Falls back to the default both when arguments are absent and when the key is missing or
        // null, so fromSource is never null; a fragment built without Launcher.show reports the
        // Russian default.
        fromSource = arguments?.getString("from", "Неизвестно") ?: "Неизвестно"
        // Reports the show only on first creation; a dialog restored after a configuration change
        // has saved state and is not counted again.
        if (savedInstanceState == null) {
            ArticleStorage.reportDebtDialogShow(fromSource)
        }
        // All dialog content is drawn by Compose through DialogCheckView, not by an inflated
        // layout.
        return ComposeView(requireContext()).apply {
            setContent {
                DialogCheckView()
            }
        }
    }

    companion object Launcher {
        fun show(activity: FragmentActivity, from: String) {
            // The source travels in arguments, not a field, so the system keeps it when it
            // recreates the fragment.
            DialogFinesCheckWait().apply {
                arguments = Bundle().apply { putString("from", from) }
            }.show(activity.supportFragmentManager, "DialogFinesCheckWait")
        }

        /**
         * Looks up the dialog by the same tag that show uses; if none is attached, nothing
         * happens.
         */
        fun dismiss(activity: FragmentActivity) {
            (activity.supportFragmentManager.findFragmentByTag("DialogFinesCheckWait") as? DialogFinesCheckWait)?.apply {
                // Cleared before dismissing, so a later cancel on this instance leaves the
                // activity open.
                finishOnCancel = false
                dismiss()
            }
        }
    }
}
