/*
 * A one-time promo bottom sheet that sends the user to a fines check. The companion's show opens
 * it only while the "show_new_road" preference is unset or true and FragmentHelper allows the
 * "DialogViewNew" tag. onCreateView writes that preference to false as soon as the view is built.
 * The sheet then renders through DialogViewNew, whose action button picks the next screen from the
 * saved drivers and cars and then dismisses the sheet.
 */
package org.fenromex.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import app.core.FinesHelper
import app.core.FragmentHelper
import app.core.PreferencesProvider
import app.core.TextStyles
import org.fenromex.R
import org.fenromex.data.MyFinesUserData
import org.fenromex.data.extra.ExtraAutoFinesRequest
import org.fenromex.data.extra.ExtraFineDocInfo
import main.java.org.fenromex.ui.ActivityFinesRequestAuto
import org.fenromex.ui.activity.fines.MultiCheckActivity
import org.fenromex.ui.compose.ActionButton
import org.fenromex.ui.fragments.MyFinesDocumentsForm
import org.fenromex.ui.views.compose.BottomSheetMain
import org.fenromex.ui.views.compose.CloseButtonIconDialog as closeButtonIconDialog

class BottomDialogNewRoad : BottomSheetDialogBase() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The whole sheet is Compose content hosted in a ComposeView built from the fragment's
        // context, so the inflater and container are never used.
        val view = ComposeView(requireContext())
        val pref = PreferencesProvider.get(view.context)
        // The flag is cleared when the view is created, not when the button is pressed. Merely
        // showing the sheet marks it as seen, even if the user closes it right away. apply() saves
        // the value in the background.
        pref.edit().putBoolean("show_new_road", false).apply()
        view.setContent {
            DialogViewNew()
        }
        return view
    }

    @Composable
    fun DialogViewNew() {
        // Sheet layout, top to bottom: a header row with the icon and close button, a title, a
        // description and a full-width action button.
        BottomSheetMain(
            modifier = Modifier.fillMaxHeight(),
            alignment = Alignment.CenterHorizontally,
            cornerRoundRes = R.dimen.Common_Padding_16dp
        ) {
            Row(
                modifier = Modifier,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = R.drawable.pay_road),
                    contentDescription = "",
                    modifier = Modifier
                        .size(dimensionResource(id = R.dimen.Common_Padding_40dp))
                        .height(dimensionResource(id = R.dimen.Common_Padding_40dp)),
                )
                // The weighted spacer takes the row's leftover width, which pushes the close
                // button to the end opposite the icon.
                Spacer(modifier = Modifier.weight(1f))
                // Passing the fragment's own dialog lets the close icon dismiss this sheet.
                closeButtonIconDialog(dialog = dialog, R.dimen.Common_Padding_0dp_Final)
            }
            Text(
                modifier = Modifier
                    .padding(
                        top = dimensionResource(id = R.dimen.Common_Padding_12dp)
                    ),
                text = stringResource(id = R.string.DialogNewTitle),
                style = TextStyles.SubtitleDialog,
            )
            Text(
                modifier = Modifier
                    .padding(
                        top = dimensionResource(id = R.dimen.Common_Padding_12dp)
                    ),
                text = stringResource(id = R.string.DialogNewDesc),
                style = TextStyles.TextNormalApp,
            )
            // The button routes on two lists loaded fresh on each click, drivers into fines and
            // cars into floops. With 0 drivers and 0 cars it opens the documents form, with 0
            // drivers and 2 cars the car-only request, and with 1 or more drivers the multi-check
            // whatever the car count. The sheet is dismissed after any branch.
            ActionButton(
                modifier = Modifier
                    .padding(
                        top = dimensionResource(id = R.dimen.Common_Padding_28dp)
                    )
                    .fillMaxWidth(1f),
                text = stringResource(id = R.string.DialogNewButton),
                onClick = {
                    val fines = MyFinesUserData.loadDrivers(requireContext())
                    val floops = MyFinesUserData.loadCars(requireContext())
                    // Nothing saved yet: open the documents form first
                    if (fines.isEmpty() && floops.isEmpty()) {
                        val act = requireActivity()
                        MyFinesDocumentsForm.openFirstDocumentInput(act)
                    } else if (fines.isEmpty()) {
                        // This branch runs only when no driver is saved but at least one car is.
                        // It starts the car fines request with false as the first argument and a
                        // fixed title.
                        ActivityFinesRequestAuto.start(
                            requireActivity(),
                            ExtraAutoFinesRequest(false, title = "Проверка штрафов")
                        )
                    } else {
                        MultiCheckActivity.start(requireActivity(), ExtraFineDocInfo())
                        // FinesHelper is told that the multi-check was opened right after that
                        // screen is started. Only this branch reports it.
                        FinesHelper.getInstance(requireActivity()).onMultiCheckOpened()
                    }
                    dialog?.dismiss()
                }
            )
        }
    }

    companion object Launcher {
        fun show(activity: AppCompatActivity) {
            val pref = PreferencesProvider.get(activity)
            // The default of true means a fresh install shows the sheet. Once onCreateView has
            // stored false, later calls do nothing.
            val showDialog = pref.getBoolean("show_new_road", true)
            // Both checks must pass. The same "DialogViewNew" string is given to
            // FragmentHelper.canShow and used as the fragment tag.
            if (showDialog && FragmentHelper.canShow(activity, "DialogViewNew")){
                BottomDialogNewRoad().show(
                    activity.supportFragmentManager,
                    "DialogViewNew"
                )
            }
        }
    }
}
