/*
 * A bottom sheet that explains notifications in three short paragraphs under a centered title and
 * bell image. Its button forwards the "show_system_dialog" argument, along with the fragment
 * itself, to NotificationDialogBase.notifyMainActivity and then dismisses the sheet. Leaving by
 * cancel, such as the back button, is reported to AnalyticsHelper instead. The fragment must be
 * created with an arguments bundle, because the button reads it with requireArguments.
 */
package org.fenromex.ui.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import app.core.ArticleStorage as AnalyticsHelper
import app.core.TextStyles
import org.fenromex.R
import org.fenromex.ui.compose.ActionButton
import org.fenromex.ui.views.compose.BottomSheetMain
import org.fenromex.ui.views.compose.CloseButtonIconDialogNotif as closeButtonIconDialogNotif

class BottomDialogNotificationList : BottomSheetDialogBase() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = ComposeView(requireContext())
        view.setContent {
            DialogViewNotificationList()
        }
        return view
    }

    @Composable
    fun DialogViewNotificationList() {

        BottomSheetMain(
            modifier = Modifier.fillMaxHeight(),
            alignment = Alignment.CenterHorizontally,
            cornerRoundRes = R.dimen.Common_Padding_24dp
        ) {
            // The close button sits centered above the image rather than in a header row.
            closeButtonIconDialogNotif(
                dialog = dialog,
                R.dimen.Common_Padding_0dp_Final,
                modifier = Modifier.align(Alignment.CenterHorizontally)
            )
            Image(
                painter = painterResource(id = R.drawable.ring_bell),
                contentDescription = "",
                modifier = Modifier
                    .size(dimensionResource(id = R.dimen.Common_Picture72dp))
                    .height(dimensionResource(id = R.dimen.Common_Padding_48dp)),
            )
            // Only the title is centered. The three body texts below use the default start
            // alignment, 32dp under the title and then 8dp apart.
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = dimensionResource(id = R.dimen.Common_Padding_16dp)
                    ),
                text = stringResource(id = R.string.DialogNotificationListTitle),
                style = TextStyles.TitleDialog,
                textAlign = TextAlign.Center,
            )
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = dimensionResource(id = R.dimen.Common_Padding_32dp)
                    ),
                text = stringResource(id = R.string.DialogNotificationListFirst),
                style = TextStyles.TextDialog()
            )
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = dimensionResource(id = R.dimen.Common_Padding_8dp)
                    ),
                text = stringResource(id = R.string.DialogNotificationListSecond),
                style = TextStyles.TextDialog()
            )
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = dimensionResource(id = R.dimen.Common_Padding_8dp)
                    ),
                text = stringResource(id = R.string.DialogNotificationListThird),
                style = TextStyles.TextDialog()
            )
            // requireArguments throws IllegalStateException if the fragment has no arguments
            // bundle. If the bundle lacks the "show_system_dialog" key, getBoolean yields false.
            // The flag is passed on unchanged, and the sheet is dismissed after the call.
            ActionButton(
                modifier = Modifier
                    .padding(
                        top = dimensionResource(id = R.dimen.Common_Padding_32dp)
                    )
                    .fillMaxWidth(1f),
                text = stringResource(id = R.string.DialogNotificationButton),
                onClick = {
                    NotificationDialogBase.notifyMainActivity(
                        this@BottomDialogNotificationList,
                        requireArguments().getBoolean("show_system_dialog")
                    )
                    dialog?.dismiss()
                }
            )
        }
    }

    /**
     * DialogFragment calls onCancel for back presses and, when cancelable, for touches outside. It
     * does not call it for dismiss(), so the button path above never reaches this report.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // The event is sent after the base cancel handling, with a fixed label string as its only
        // argument.
        AnalyticsHelper.reportFinesDialogCancelClick("Кнопка назад")
    }
}
