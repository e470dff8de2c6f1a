/*
 * Shows a bottom-sheet hint built with Compose, with a title row, a subtitle, a picture and a
 * close button. The companion show() stores a tutorial type in the fragment arguments and shows
 * the dialog under the same tag that it checks first. onCreateView reads that number back into a
 * ComposeView, and DialogView uses it to pick the subtitle and the image. Types 2 and 3 each have
 * their own pair of resources, and every other value, including the default 1, falls to the third
 * pair.
 */
package org.fenromex.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import org.fenromex.ui.dialogs.BaseBottomDialog as DialogBase
import app.core.FragmentHelper
import app.core.TextStyles
import org.fenromex.R
import org.fenromex.ui.compose.GreyButton
import org.fenromex.ui.views.compose.BottomSheetMain
import org.fenromex.ui.views.compose.CloseButtonIconDialog as closeButtonIconDialog

class BottomDialogDocHint : DialogBase() {

    companion object {
        fun show(appCompatActivity: AppCompatActivity, tutorialType: Int) {
            // The tag checked here is the same one passed to show() below.
            if (FragmentHelper.canShowDialog(appCompatActivity, "BottomDialogDocHint")) {
                val dialog = BottomDialogDocHint()
                // Putting the type in the arguments rather than a constructor lets the fragment
                // get it back when the system recreates it.
                dialog.arguments = Bundle().apply {
                    putInt("TutorialType", tutorialType)
                }
                dialog.show(appCompatActivity.supportFragmentManager, "BottomDialogDocHint")
            }
        }
    }

    @Composable
    fun DialogView(tutorialDoc: Int) {
        BottomSheetMain(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            sidePaddingRes = R.dimen.Common_Padding_16dp
        ) {
            // The title takes the remaining width through weight, which keeps the close icon at
            // the end of the row.
            Row {
                Text(
                    text = stringResource(R.string.HintDialogTitle),
                    style = TextStyles.titleStyle(),
                    modifier = Modifier
                        .fillMaxWidth(1.0f)
                        .weight(1f)
                )
                closeButtonIconDialog(dialog, R.dimen.Common_Padding_0dp_Final)
            }

            // This choice must stay in step with the image choice below so that title and picture
            // match. For example, 3 selects the policy pair, and 1, 0 or 7 select the third pair.
            val title = when (tutorialDoc) {
                2 -> R.string.HintDialogVU_Title
                3 -> R.string.HintDialogPolicy_Title
                else -> R.string.HintDialogSts_Title
            }

            Text(
                text = stringResource(title),
                style = TextStyles.subtitleStyle(),
                modifier = Modifier
                    .fillMaxWidth(1.0f)
                    .padding(
                        top = dimensionResource(R.dimen.Common_Padding_8dp)
                    )
            )

            Image(
                painter = painterResource(
                    when (tutorialDoc) {
                        2 -> R.drawable.hint_vu
                        3 -> R.drawable.policy_example_num
                        else -> R.drawable.hint_sts
                    }
                ),
                contentDescription = "",
                modifier = Modifier
                    .padding(top = dimensionResource(R.dimen.Common_Padding_16dp))
            )

            // Keying remember on the fragment keeps the same lambda across recompositions, and
            // dialog?.dismiss() does nothing while dialog is null.
            GreyButton(
                modifier = Modifier
                    .padding(top = dimensionResource(R.dimen.Common_Padding_16dp))
                    .fillMaxWidth(1.0f),
                text = stringResource(R.string.CommonClose),
                remember(this@BottomDialogDocHint) { { dialog?.dismiss() } }
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The whole dialog body is a single ComposeView created with the fragment's context.
        return ComposeView(requireContext()).apply {
            setContent {
                // The fallback 1 applies both when the key is missing and when arguments is null,
                // and either way DialogView takes its else branches.
                val tutorialType = arguments?.getInt("TutorialType", 1) ?: 1
                DialogView(tutorialType)
            }
        }
    }
}
