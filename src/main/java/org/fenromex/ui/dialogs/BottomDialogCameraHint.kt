/*
 * Shows a bottom sheet that explains how to photograph a document, with the text and image picked
 * by a driver flag and a button that either closes the sheet or starts photo capture. The
 * companion's show decides whether the sheet appears: when opened from the camera it is shown
 * whenever canShowDialog allows, otherwise only while a per-type counter in preferences is below
 * 2, and if it is skipped, capture starts right away. The sheet's button raises that counter, so
 * each non-camera hint finished with the button uses up one of the two showings. The mode reaches
 * the fragment through the "driver_hint" and "from_camera" arguments set in show.
 */
package org.fenromex.ui.dialogs

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import common.Analytics
import org.fenromex.ui.dialogs.BaseBottomDialog as BaseBottomSheetDialog
import app.core.FragmentHelper as DialogUtils
import app.core.PreferencesProvider
import common.bodyTextStyle
import common.titleTextStyle
import org.fenromex.R
import org.fenromex.ui.activity.fines.RequestFinesActivity
import org.fenromex.ui.compose.ActionButton
import org.fenromex.ui.views.compose.BottomSheetMain
import org.fenromex.ui.views.compose.CloseButtonIconDialog as closeButtonIconDialog

class BottomDialogCameraHint : BaseBottomSheetDialog() {

    @Composable
    fun DialogView(driver: Boolean) {
        BottomSheetMain(
            modifier = Modifier
                .fillMaxHeight()
                .verticalScroll(rememberScrollState()),
            sidePaddingRes = R.dimen.Common_Padding_16dp
        ) {
            Row (
                verticalAlignment = Alignment.CenterVertically
            ){
                Text(
                    text = stringResource(id = R.string.HintDialogTitle),
                    modifier = Modifier.fillMaxWidth(1f).weight(1f),
                    style = titleTextStyle(),
                )
                // Leaving through this control bypasses onClick below, so the tutorial counter is
                // not raised and the hint can appear again.
                closeButtonIconDialog(dialog, R.dimen.Common_Padding_0dp_Final)
            }

            val text = stringResource(id = if (driver) R.string.HintDialogPhotoVu else R.string.HintDialogPhotoSts)
            Text(text = text, style = bodyTextStyle(), modifier = Modifier
                .fillMaxWidth(1f)
                .padding(top = dimensionResource(id = R.dimen.Common_Padding_8dp)))

            val drawable = if (driver) R.drawable.hint_vu else R.drawable.hint_sts
            Image(
                painter = painterResource(id = drawable),
                contentDescription = "",
                modifier = Modifier
                    .padding(top = dimensionResource(id = R.dimen.Common_Padding_16dp)), )

            // requireArguments throws if the fragment has no arguments; show always sets them
            // before showing.
            val fromCamera = requireArguments().getBoolean("from_camera", false)

            val modifierButton = Modifier
                .padding(top = dimensionResource(id = R.dimen.Common_Padding_16dp))
                .fillMaxWidth(1f)

            val textButton = stringResource(id = if (fromCamera) R.string.CommonClose else R.string.HintDialogTakePhoto)

            val onClick: () -> Unit = {
                if (fromCamera) {
                    dialog?.dismiss()
                } else {
                    // The counter is read and then written back plus one, e.g. 1 becomes 2, after
                    // which show skips the hint for that document type.
                    val preferences: SharedPreferences = PreferencesProvider.getPreferences(requireContext())
                    if (driver) {
                        preferences.edit().putInt("count_show_vu_tutorial", preferences.getInt("count_show_vu_tutorial", 0) + 1).apply()
                    } else {
                        preferences.edit().putInt("count_show_sts_tutorial", preferences.getInt("count_show_sts_tutorial", 0) + 1).apply()
                    }

                    // Capture starts only when the host is RequestFinesActivity; with any other
                    // host the button just dismisses the sheet.
                    if (requireActivity() is RequestFinesActivity) {
                        (requireActivity() as RequestFinesActivity).startPhotoCapture()
                    }

                    dialog?.dismiss()
                }
            }

            ActionButton(
                modifier = modifierButton,
                textButton = textButton,
                onClick = onClick,
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Missing arguments default to false, which means STS mode.
        val driver = arguments?.getBoolean("driver_hint", false) ?: false

        return ComposeView(requireContext()).apply {
            setContent {
                DialogView(driver)
            }
        }
    }

    companion object {
        /**
         * A documentType of 2 means driver (VU) mode; any other value uses the STS keys, text and
         * image.
         */
        fun show(appCompatActivity: AppCompatActivity, documentType: Int, showHintFromCamera: Boolean = false) {
            // The same tag is passed to canShowDialog and to fragment.show, so the check and the
            // shown fragment refer to one name.
            if (DialogUtils.canShowDialog(appCompatActivity, "BottomDialogFineDocHint")) {
                val preferences: SharedPreferences = PreferencesProvider.getPreferences(appCompatActivity)
                // Outside the camera the hint is shown at most twice per document type
                val showHint = when {
                    // Opening from the camera ignores the counters entirely.
                    showHintFromCamera -> showHintFromCamera
                    documentType == 2 -> preferences.getInt("count_show_vu_tutorial", 0) < 2
                    else -> preferences.getInt("count_show_sts_tutorial", 0) < 2
                }

                if (showHint) {
                    val fragment = BottomDialogCameraHint().apply {
                        arguments = Bundle().apply {
                            putBoolean("driver_hint", documentType == 2)
                            putBoolean("from_camera", showHintFromCamera)
                        }
                    }
                    fragment.show(appCompatActivity.supportFragmentManager, "BottomDialogFineDocHint")

                    if (showHintFromCamera) {
                        // The analytics flag is true for non-driver types, the inverse of the
                        // driver_hint argument.
                        Analytics.reportCameraHintOpened(documentType != 2)
                    } else {
                        Analytics.reportRecognitionHint(documentType != 2)
                    }
                } else {
                    // When the hint is skipped, the flow continues straight to photo capture if
                    // the host activity supports it.
                    if (appCompatActivity is RequestFinesActivity) {
                        appCompatActivity.startPhotoCapture()
                    }
                }
            }
        }

        /**
         * Shorthand for show with the camera flag set, which bypasses the counter limit and makes
         * the button only close the sheet.
         */
        fun showFromCamera(appCompatActivity: AppCompatActivity, documentType: Int) {
            show(appCompatActivity, documentType, showHintFromCamera = true)
        }
    }

}
