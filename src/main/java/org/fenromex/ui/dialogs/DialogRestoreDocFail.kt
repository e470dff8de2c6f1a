/*
 * Shows a full-screen dialog that reports a failed document restore with a fail icon, a message
 * and two buttons. The Launcher's show() stores the message and a retry flag in the fragment
 * arguments, and onCreateView reads them back and passes them to the composable. The flag decides
 * whether the main button reopens the restore progress dialog or opens a support chat. Each
 * button's click handler dismisses this dialog.
 */
package org.fenromex.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.fragment.app.FragmentActivity
import app.core.FragmentHelper
import app.core.TextStyles
import org.fenromex.R
import org.fenromex.ui.activity.ActivityUseDesc
import org.fenromex.ui.compose.AppTheme
import org.fenromex.ui.compose.CardDefault
import org.fenromex.ui.compose.GreyButton
import org.fenromex.ui.compose.MainFormColumn
import org.fenromex.ui.compose.SecondaryButton
import org.fenromex.ui.fragments.DialogFragmentDocRestoreProgress

class DialogRestoreDocFail : FullScreenDialog() {

    @Composable
    fun DialogRestoreFail(text: String, retry: Boolean) {
        AppTheme {
            MainFormColumn(modifier = Modifier.width(dimensionResource(R.dimen.DialogDefWidth)),
                    backgroundColor = android.R.color.transparent,
                    verticalArrangement = Arrangement.Center
            ) {
                // Equally weighted spacers keep the card centred between them
                Spacer(modifier = Modifier
                        .fillMaxHeight(1f)
                        .weight(1f))
                CardDefault(modifier = Modifier, R.dimen.Common_Padding_24dp) {
                    Image(painter = painterResource(R.drawable.circle_fail),
                            contentDescription = "",
                            modifier = Modifier.align(Alignment.CenterHorizontally))
                    Text(text = text,
                            color = colorResource(R.color.my_primary_text_default_material_light),
                            textAlign = TextAlign.Center,
                            modifier = Modifier
                                    .padding(top = dimensionResource(R.dimen.Common_Padding_12dp))
                                    .fillMaxWidth(fraction = 1f),
                            style = TextStyles.regular())
                }
                Spacer(modifier = Modifier
                        .fillMaxHeight(1f)
                        .weight(1f))
                // With retry true the button reads common_retry and shows
                // DialogFragmentDocRestoreProgress again; with retry false it reads
                // DialogRestoreWriteSupport and calls ActivityUseDesc.launchChatSimple.
                SecondaryButton (modifier = Modifier
                        .padding(top = dimensionResource(R.dimen.Common_Padding_24dp))
                        .fillMaxWidth(fraction = 1f),
                        text = stringResource(if (retry) R.string.common_retry else R.string.DialogRestoreWriteSupport),
                        onClick = {
                            dialog?.dismiss()
                            if (retry) DialogFragmentDocRestoreProgress.show(requireActivity())
                            else ActivityUseDesc.launchChatSimple(requireActivity())
                        })
                // Close only dismisses, with no further navigation.
                GreyButton(modifier = Modifier
                        .padding(top = dimensionResource(R.dimen.Common_Padding_8dp),
                                bottom = dimensionResource(R.dimen.Common_Padding_24dp))
                        .fillMaxWidth(fraction = 1f),
                        text = stringResource(R.string.CommonClose),
                        onClick = {
                            dialog?.dismiss()
                        })
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireActivity()).apply {
            setContent {
                // The default applies only when the key is absent; show() always stores a
                // non-blank message under this key.
                val text = requireArguments().getString(ARG_ERROR_STRING, "")
                // Bundle.getBoolean returns false for a missing key, so arguments without the flag
                // give the support-chat button.
                DialogRestoreFail(text, requireArguments().getBoolean(ARG_ERROR_RETRY))
            }
        }
    }

    companion object Launcher {
        /**
         * Argument keys shared by show(), which writes them, and onCreateView, which reads them.
         */
        private const val ARG_ERROR_STRING = "errorString"
        private const val ARG_ERROR_RETRY = "errorRetry"

        fun show(fragmentActivity: FragmentActivity, errorString: String?, errorRetry: Boolean) {
            // When FragmentHelper.canShow rejects this tag, show() returns without creating the
            // dialog or telling the caller.
            if (!FragmentHelper.canShow(fragmentActivity, "DialogRestoreDocFail")) return
            val newFragment = DialogRestoreDocFail()
            val args = Bundle()
            args.putBoolean(ARG_ERROR_RETRY, errorRetry)
            // A null, empty or whitespace-only errorString, such as "  ", is replaced by the
            // R.string.DialogRestoreFail text, so the dialog never gets a blank message from this
            // path.
            args.putString(ARG_ERROR_STRING, if (errorString.isNullOrBlank()) fragmentActivity.getString(R.string.DialogRestoreFail) else errorString)
            newFragment.arguments = args
            // Uses the same tag string that was passed to canShow above.
            newFragment.show(fragmentActivity.supportFragmentManager, "DialogRestoreDocFail")
        }
    }
}
