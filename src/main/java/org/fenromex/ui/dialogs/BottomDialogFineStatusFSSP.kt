/*
 * Shows an explanatory bottom dialog about a fine's status as a DialogFragment whose whole view is
 * Compose content. The companion show gates creation on AppUtils.canShow and then adds the
 * fragment through the activity's supportFragmentManager. When the fragment builds its view,
 * onCreateView hosts DialogFineStatusFssp in a ComposeView. That composable lays out a title row
 * with a close button, a description and five bullet lines, all from resources.
 */
package org.fenromex.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import app.core.ImageUtils as AppUtils
import common.regularTextStyle
import common.titleTextStyle
import org.fenromex.R
import org.fenromex.ui.compose.AppTheme
import org.fenromex.ui.compose.BulletText
import org.fenromex.ui.views.compose.BottomSheetMain
import org.fenromex.ui.views.compose.CloseButtonIconDialog as DialogCloseButton

/**
 * Нижний диалог с пояснением статуса штрафа ФССП
 */
class BottomDialogFineStatusFSSP : BaseDialogFragment() {

    companion object {
        /**
         * Показывает диалог, если его можно показать
         */
        fun show(appCompatActivity: AppCompatActivity) {
            // A new fragment is created and shown only when canShow returns true for this activity
            // and key; otherwise the call does nothing.
            if (AppUtils.canShow(appCompatActivity, "BottomDialogFineStatusFSSP"))
                // The same string serves as the fragment manager tag, so the key checked above and
                // the tag of the shown fragment stay identical.
                BottomDialogFineStatusFSSP().show(appCompatActivity.supportFragmentManager, "BottomDialogFineStatusFSSP")
        }
    }

    @Composable
    fun DialogFineStatusFssp() {
        AppTheme {
            // verticalScroll on the sheet lets the content scroll when the title, description and
            // bullets are taller than the available height.
            BottomSheetMain(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                backgroundRes = R.color.my_primary_background,
                sidePaddingRes = R.dimen.Common_Padding_16dp,
                bottomPaddingRes = R.dimen.Common_Padding_16dp
            ) {
                Row {
                    // weight(1f) makes the Row measure the close button first and give the title
                    // only the width left over, so long titles wrap instead of pushing the button
                    // out.
                    Text(
                        text = stringResource(id = R.string.FineStatusFsspTitle),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(end = dimensionResource(id = R.dimen.Common_Padding_16dp))
                            .weight(1f),
                        color = colorResource(id = R.color.errorColor),
                        style = titleTextStyle()
                    )
                    // Receives the fragment's dialog property, which the button uses to close this
                    // sheet.
                    DialogCloseButton(dialog, R.dimen.Common_Padding_0dp_Final)
                }
                Text(
                    text = stringResource(id = R.string.FineStatusFsspDesc),
                    modifier = Modifier
                        .padding(
                            top = dimensionResource(id = R.dimen.Common_Padding_8dp),
                            bottom = dimensionResource(id = R.dimen.Common_Padding_8dp)
                        )
                        .fillMaxWidth(),
                    style = regularTextStyle()
                )
                // The start padding indents the bullet list relative to the title and description.
                Column(
                    modifier = Modifier.padding(start = dimensionResource(id = R.dimen.Common_Padding_12dp))
                ) {
                    BulletText(stringResId = R.string.FineStatusFssp_1)
                    BulletText(stringResId = R.string.FineStatusFssp_2)
                    BulletText(stringResId = R.string.FineStatusFssp_3)
                    BulletText(stringResId = R.string.FineStatusFssp_4)
                    BulletText(stringResId = R.string.FineStatusFssp_5)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A ComposeView built from requireContext() is returned as the fragment's root, so this
        // must run while the fragment is attached.
        return ComposeView(requireContext()).apply {
            setContent {
                DialogFineStatusFssp()
            }
        }
    }

}
