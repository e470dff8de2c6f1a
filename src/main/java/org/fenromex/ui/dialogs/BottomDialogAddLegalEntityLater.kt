/*
 * A bottom sheet dialog, drawn with Compose inside a ComposeView, shows a title, a tappable card
 * for a corporate vehicle and a dismiss button. The companion show method puts the car index into
 * the fragment arguments under "car_index" and shows the dialog on the caller's child fragment
 * manager, but only when the helper's canShow check passes for the dialog's tag. onCreateView
 * hosts the DialogAddLegalEntityLater composable. Tapping the card reads that index back, starts
 * the corporate fines request screen and finishes the hosting activity. The button only dismisses
 * the dialog.
 */
package org.fenromex.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.fragment.app.Fragment
import app.core.FragmentHelper as DialogHelper
import common.captionTextStyle
import common.headlineTextStyle
import common.titleTextStyle
import org.fenromex.R
import org.fenromex.data.extra.ExtraAutoFinesRequest
import main.java.org.fenromex.ui.ActivityFinesRequestAuto
import org.fenromex.ui.compose.SecondaryButton as ComposeButton
import org.fenromex.ui.compose.DrawableImage as ComposeIcon
import org.fenromex.ui.views.compose.BottomSheetMain

/**
 * The card's click handler depends on arguments set by show. requireArguments throws if the
 * fragment has no arguments, and getInt returns 0 when the key is absent.
 */
class BottomDialogAddLegalEntityLater : BaseBottomDialog() {

    @Composable
    fun DialogAddLegalEntityLater() {
        BottomSheetMain(
            Modifier.fillMaxWidth(),
            Alignment.Start,
            sidePaddingRes = R.dimen.Common_Padding_20dp
        ) {
            Text(
                text = stringResource(id = R.string.DialogLegalEntityLaterTitle),
                modifier = Modifier,
                fontWeight = FontWeight.Bold,
                style = headlineTextStyle()
            )

            // The same 16dp radius is used for all four card corners. It is also reused to clip
            // the row, so the click ripple follows the card's rounded outline.
            val roundedCard = dimensionResource(id = R.dimen.Common_Padding_16dp)
            val shape = RoundedCornerShape(
                topStart = roundedCard,
                topEnd = roundedCard,
                bottomEnd = roundedCard,
                bottomStart = roundedCard
            )
            Card(
                colors = CardDefaults.cardColors(
                    containerColor = colorResource(id = R.color.my_primary_background)
                ),
                modifier = Modifier
                    .padding(top = dimensionResource(id = R.dimen.Common_Padding_16dp))
                    .fillMaxWidth(),
                shape = shape,
                elevation = CardDefaults.cardElevation(
                    defaultElevation = dimensionResource(id = R.dimen.Common_Padding_4dp)
                )
            ) {
                // Modifier order matters here. Clipping before clickable keeps the ripple inside
                // the rounded shape. Padding after clickable keeps the padded area inside the
                // touch target.
                Row(
                    Modifier
                        .clip(RoundedCornerShape(roundedCard))
                        .clickable {
                            // The request is marked corporate and carries a fixed title together
                            // with the car index from the arguments. If show was not used to
                            // create the dialog, the index falls back to 0.
                            ActivityFinesRequestAuto.start(
                                requireActivity(),
                                ExtraAutoFinesRequest(
                                    extraBaseTitle = "Дата Осаго в списке штрафов",
                                    isCorporate = true,
                                    extraCar = requireArguments().getInt("car_index")
                                )
                            )
                            // The hosting activity is finished right after the new screen starts,
                            // so pressing back from the fines request does not return to the
                            // screen that opened this dialog.
                            requireActivity().finish()
                        }
                        .padding(
                            horizontal = dimensionResource(id = R.dimen.Common_Padding_16dp),
                            vertical = dimensionResource(id = R.dimen.Common_Padding_8dp)
                        ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_corp_car),
                        contentDescription = "",
                        modifier = Modifier.size(
                            dimensionResource(id = R.dimen.Common_Padding_24dp)
                        )
                    )
                    // The weight makes the text column take the row width left after the icon and
                    // chevron, which pushes the chevron to the end.
                    Column(
                        modifier = Modifier
                            .padding(horizontal = dimensionResource(id = R.dimen.Common_Padding_16dp))
                            .fillMaxWidth(1f)
                            .weight(1f)
                    ) {
                        Text(
                            text = stringResource(id = R.string.ServiceVehicleTitle),
                            style = titleTextStyle()
                        )
                        Text(
                            text = stringResource(id = R.string.ServiceVehicleNoINN),
                            style = captionTextStyle(),
                            color = colorResource(id = R.color.my_secondary_text_default_material_light)
                        )
                    }
                    ComposeIcon(
                        Modifier.size(
                            dimensionResource(id = R.dimen.Common_Padding_16dp)
                        ),
                        R.drawable.chevron_right
                    )
                }
            }

            // Unlike the card, this button only closes the sheet and starts nothing. The safe call
            // means nothing happens if the dialog is already gone.
            ComposeButton(
                text = stringResource(id = R.string.common_understand),
                onClick = {
                    dialog?.dismiss()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = dimensionResource(id = R.dimen.Common_Padding_24dp))
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The ComposeView uses the fragment's context, and its content is recomposed from
        // DialogAddLegalEntityLater whenever the resources it reads are resolved.
        return ComposeView(requireContext()).apply {
            setContent {
                DialogAddLegalEntityLater()
            }
        }
    }

    companion object {
        fun show(fragment: Fragment, carIndex: Int) {
            // The tag checked here must match the tag passed to show below, so canShow and the
            // fragment manager refer to the same dialog.
            if (DialogHelper.canShow(fragment, "BottomDialogAddLegalEntityLater")) {
                val bottomDialogOsagoResultCorp = BottomDialogAddLegalEntityLater()
                val args = Bundle()
                args.putInt("car_index", carIndex)
                bottomDialogOsagoResultCorp.arguments = args
                // Showing the dialog on the caller's child fragment manager ties it to that
                // fragment's lifecycle instead of the activity's.
                bottomDialogOsagoResultCorp.show(fragment.childFragmentManager, "BottomDialogAddLegalEntityLater")
            }
        }
    }
}
