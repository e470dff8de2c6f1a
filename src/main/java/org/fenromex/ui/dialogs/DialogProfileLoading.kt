/*
 * Shows a modal loading dialog with a spinner and a caption, and removes it again. The companion's
 * show stores the caption in the fragment's arguments and adds the dialog under a fixed tag.
 * dismissLoading later finds the dialog by that same tag. When the view is built, the caption is
 * read back and drawn with Compose, with outside touches ignored and a transparent window
 * background.
 */
package org.fenromex.ui.dialogs

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextAlign
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.core.FragmentHelper
import app.core.TextStyles
import org.fenromex.R
import org.fenromex.ui.compose.AppTheme
import org.fenromex.ui.compose.DialogMain

class DialogProfileLoading: AppCompatDialogFragment() {
    @Composable
    fun LoadingInfo(text: String) {
        AppTheme {
            DialogMain(modifier = Modifier.fillMaxWidth()) {
                CircularProgressIndicator(
                    color = colorResource(R.color.ToolbarGreyButton),
                    modifier = Modifier
                        .size(dimensionResource(R.dimen.Common_Padding_32dp))
                        .align(Alignment.CenterHorizontally)
                )
                Text(
                    text = text,
                    color = colorResource(R.color.ToolbarGreyButton),
                    modifier = Modifier
                        .padding(top = dimensionResource(R.dimen.Common_Padding_12dp))
                        .fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    style = TextStyles.body
                )
            }
        }
    }

    companion object {
        /**
         * Keeping the caption in arguments rather than a field lets the framework restore it when
         * the fragment is recreated.
         */
        fun show(fragmentActivity: FragmentActivity, loadingText: String) {
            // When FragmentHelper refuses this tag, nothing is created or added.
            if (FragmentHelper.canShowDialog(fragmentActivity, DIALOG_PROFILE_LOADING)) {
                DialogProfileLoading().apply {
                    arguments = Bundle().apply { putString(ARG_TEXT, loadingText) }
                }.show(fragmentActivity.supportFragmentManager, DIALOG_PROFILE_LOADING)
            }
        }

        fun dismissLoading(activity: FragmentActivity?) {
            val dialog = activity?.supportFragmentManager?.findFragmentByTag(DIALOG_PROFILE_LOADING)
            // The type check is false for null, so a null activity or no dialog under the tag
            // makes this a no-op.
            if (dialog is AppCompatDialogFragment)
                (activity.supportFragmentManager.findFragmentByTag(DIALOG_PROFILE_LOADING) as AppCompatDialogFragment).dismiss()
        }

        /**
         * One tag serves the guard in show, the transaction and the lookup in dismissLoading, so
         * all three stay in step.
         */
        private const val DIALOG_PROFILE_LOADING = "DialogProfileLoading"
        private const val ARG_TEXT = "text"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // A missing caption falls back to an empty string, while requireArguments throws if no
            // Bundle was set.
            setContent { LoadingInfo(requireArguments().getString(ARG_TEXT, "")) }
            dialog?.apply {
                setCanceledOnTouchOutside(false)
                window?.let {
                    // Clears the platform's default dialog background so only the Compose-drawn
                    // content shows.
                    it.setBackgroundDrawable(
                        ColorDrawable(
                            ContextCompat.getColor(
                                requireContext(),
                                android.R.color.transparent
                            )
                        )
                    )
                }
            }
        }
    }
}
