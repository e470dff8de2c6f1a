/*
 * A bottom sheet, built in Compose, that invites the user to add a legal entity. It takes three
 * values from its arguments bundle: the many-cars flag, the car index and the multi-check flag.
 * Closing it stores a preference that hides the banner and asks the parent fines list to reload.
 * "Remind later" opens a follow-up dialog and hides the block, either for all cars or for one car.
 * The main button opens the help page in a browser or moves on to BottomDialogAddInn. Build it
 * through the companion show, because the content reads its arguments with requireArguments.
 */
package org.fenromex.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.fragment.app.Fragment

import app.core.FragmentHelper as DialogHelper
import common.getPrefs
import common.textStyle
import common.titleStyle

import org.fenromex.R
import org.fenromex.data.MyFinesUserData
import org.fenromex.ui.activity.BrowserActivity
import org.fenromex.ui.compose.ButtonMain
import org.fenromex.ui.compose.DrawableImage
import org.fenromex.ui.compose.TextOnlyWithPlus
import org.fenromex.ui.fragments.FragmentFinesAbstract
import org.fenromex.ui.views.compose.BottomSheetMain
import org.fenromex.ui.views.compose.Head

/**
 * The sheet's view is a ComposeView, so the UI below is recomposed from the fragment's arguments
 * rather than inflated from XML.
 */
class BottomDialogAddLegalEntity : BaseBottomDialog() {

    @Composable
    fun DialogAddLegalEntity() {
        BottomSheetMain(modifier = Modifier
            .fillMaxWidth(), Alignment.Start, sidePaddingRes = R.dimen.Common_Padding_20dp,
            content = {
                Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    DrawableImage(
                        modifier = Modifier
                            .size(dimensionResource(id = R.dimen.Common_Padding_48dp)),
                        drawable = R.drawable.add_le_icon
                    )
                    // The weighted Spacer takes all free width in the Row, which pushes the close
                    // header to the trailing edge.
                    Spacer(modifier = Modifier.fillMaxWidth(1f).weight(1f))
                    // Close button: hides the banner for good
                    Head(stringResource = R.dimen.Common_Padding_0dp_Final) {
                        dialog?.dismiss()
                        // apply saves asynchronously, but the in-memory value changes at once, so
                        // code that reads the preferences right after this sees the banner as
                        // forbidden.
                        requireContext().getPrefs().edit().putBoolean("banner_add_le_forbid", true).apply()
                        // Only a FragmentFinesAbstract parent is told to reload. Under any other
                        // parent the stored flag takes effect only when that screen next reads it.
                        if (parentFragment is FragmentFinesAbstract) {
                            (parentFragment as FragmentFinesAbstract).reloadFinesList()
                        }
                    }
                }
                val modifierMainCol = Modifier
                    .padding(
                        top = dimensionResource(id = R.dimen.Common_Padding_12dp)
                    )
                Text(
                    text = stringResource(id = R.string.DialogLegalEntityTitle),
                    modifier = modifierMainCol,
                    style = titleStyle()
                )
                Text(
                    text = stringResource(id = R.string.DialogLegalEntityDesc),
                    modifier = Modifier.padding(
                        top = dimensionResource(id = R.dimen.Common_Padding_4dp)
                    ),
                    style = textStyle(R.color.my_secondary_text_default_material_light)
                )
                val manyCars = requireArguments().getBoolean("many_cars", false)
                val index = requireArguments().getInt("car_index")

                TextOnlyWithPlus(
                    modifier = Modifier.fillMaxWidth().padding(
                        top = dimensionResource(id = R.dimen.Common_Padding_24dp)
                    ),
                    title = stringResource(R.string.common_remind_later),
                    onClick = {
                        dialog?.dismiss()
                        BottomDialogAddLegalEntityLater.show(requireParentFragment(), index)
                        if (manyCars) {
                            // With many cars a single global flag hides the block, and car_index
                            // is not used for hiding.
                            requireContext().getPrefs().edit()
                                .putBoolean("show_block_inn_many_cars", false).apply()
                        } else {
                            // With a single car, only the entry at car_index is hidden. If the
                            // argument was never put, getInt returns 0.
                            MyFinesUserData.hideLegalEntity(context, index)
                        }
                    }
                )

                ButtonMain(
                    modifier = Modifier.fillMaxWidth().padding(
                        top = dimensionResource(id = R.dimen.Common_Padding_8dp)
                    ),
                    title = stringResource(id = R.string.DialogLegalAddInn),
                    onClick = {
                        dialog?.dismiss()
                        if (manyCars) {
                            // In the many-cars case the user is sent to a browser help page
                            // instead of an in-app form.
                            BrowserActivity.openInnHelp(activity)
                        } else {
                            // multi_check falls back to false when absent. requireParentFragment
                            // works because show attaches this sheet to the parent's
                            // childFragmentManager.
                            BottomDialogAddInn.show(
                                requireParentFragment(), true,
                                index, requireArguments().getBoolean("multi_check", false)
                            )
                        }
                    }
                )
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // ComposeView takes its context from the fragment, so this runs only while the sheet is
        // attached.
        return ComposeView(requireContext()).apply {
            setContent {
                DialogAddLegalEntity()
            }
        }
    }

    companion object {

        /**
         * The same tag is given to both the DialogHelper check and FragmentManager.show, which
         * ties the guard to this dialog. The bundle is set before show, so requireArguments in the
         * content cannot find it missing.
         */
        fun show(parent: Fragment, manyCars: Boolean, index: Int, multiCheck: Boolean) {
            if (DialogHelper.canShow(parent, "BottomDialogAddLegalEntity")) {
                val bottomSheetBlockInns = BottomDialogAddLegalEntity()
                val bundle = Bundle()
                bundle.putBoolean("many_cars", manyCars)
                bundle.putInt("car_index", index)
                bundle.putBoolean("multi_check", multiCheck)
                bottomSheetBlockInns.arguments = bundle
                bottomSheetBlockInns.show(parent.childFragmentManager, "BottomDialogAddLegalEntity")
            }
        }
    }

}
