/*
 * Shows a Compose bottom-sheet dialog that explains a discounted fine status and offers one button
 * leading to the fine. The companion show method fills the fragment's arguments with a MyFineInfo
 * under "fineInfo" and, when given, a metadata map under "supportMetadata". onCreateView hosts
 * DialogFineStatusDiscount in a ComposeView. The button's click reads both entries back and hands
 * them, with the activity, to FineNavigator.openFine. The title, descriptions, five check lines
 * and button label all come from string resources.
 */
package org.fenromex.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.core.IntentExtrasReader as BundleUtils
import app.core.FragmentHelper as DialogHelper
import common.ScreenRouter as FineNavigator
import common.bodyTextStyle
import common.titleTextStyle
import java.util.HashMap
import org.fenromex.R
import org.fenromex.data.items.fine.MyFineInfo
import org.fenromex.ui.compose.AppTheme
import org.fenromex.ui.compose.LayoutWithoutPadding as ButtonContainer
import org.fenromex.ui.views.compose.BottomSheetMain
import org.fenromex.ui.views.compose.CloseButtonIconDialog as DialogCloseButton

/**
 * A fragment created without show has no arguments, so requireArguments in the button's click
 * would throw IllegalStateException. Build instances through the companion show.
 */
class BottomDialogFineStatusDiscount : BaseDialogFragment() {

    /**
     * Lays out, top to bottom, a title row with a close button, two description paragraphs with
     * the second in bold, an indented list of five check lines, and a centred action button.
     */
    @Composable
    fun DialogFineStatusDiscount() {
        AppTheme {
            // fillMaxHeight comes before verticalScroll, so the sheet takes the full height it is
            // offered and its content scrolls when the texts and button are taller than that.
            BottomSheetMain(
                modifier = Modifier
                    .fillMaxHeight()
                    .verticalScroll(rememberScrollState()),
                backgroundRes = R.color.my_primary_background,
                sidePaddingRes = R.dimen.Common_Padding_16dp,
                content = {
                    Row(
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) lets the title take whatever width the close button leaves,
                        // and the end padding keeps it off the button. A long title wraps instead
                        // of pushing the button out of the row.
                        Text(
                            stringResource(R.string.FineStatusDiscountTitle),
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(end = dimensionResource(id = R.dimen.Common_Padding_16dp))
                                .weight(1f),
                            style = titleTextStyle(),
                            color = colorResource(id = R.color.green)
                        )
                        // Passes the fragment's dialog property as read during composition; what
                        // the button does with it lives in DialogCloseButton.
                        DialogCloseButton(dialog, R.dimen.Common_Padding_0dp_Final)
                    }
                    Text(
                        stringResource(R.string.FineStatusDiscountDesc),
                        modifier = Modifier
                            .padding(
                                top = dimensionResource(id = R.dimen.Common_Padding_8dp),
                                bottom = dimensionResource(id = R.dimen.Common_Padding_16dp)
                            )
                            .fillMaxWidth(),
                        style = bodyTextStyle()
                    )
                    Text(
                        stringResource(R.string.FineStatusDiscountDescBold),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = dimensionResource(id = R.dimen.Common_Padding_8dp)),
                        style = bodyTextStyle(),
                        fontWeight = FontWeight.Bold
                    )
                    Column(
                        modifier = Modifier.padding(
                            start = dimensionResource(id = R.dimen.Common_Padding_8dp),
                            bottom = dimensionResource(id = R.dimen.Common_Padding_8dp)
                        ),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Five fixed lines, one per string resource. Adding a line means adding
                        // both a resource and a call here.
                        TextCheck(R.string.FineStatusDiscount_1)
                        TextCheck(R.string.FineStatusDiscount_2)
                        TextCheck(R.string.FineStatusDiscount_3)
                        TextCheck(R.string.FineStatusDiscount_4)
                        TextCheck(R.string.FineStatusDiscount_5)
                    }
                    Row(
                        modifier = Modifier.fillMaxHeight(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // defaultMinSize only sets a 42dp floor on height, and the label allows
                        // unlimited lines with soft wrap. A long translation therefore makes the
                        // button taller rather than cutting the text.
                        ButtonContainer {
                            // The arguments are read when the click happens, not when the view is
                            // composed. "fineInfo" is read as MyFineInfo and "supportMetadata" as
                            // a HashMap, and both keys must match those written in show. When show
                            // got a null map, no "supportMetadata" entry exists, and openFine
                            // receives whatever getSerializableCompat yields for a missing key.
                            Button(
                                modifier = Modifier.defaultMinSize(
                                    minHeight = dimensionResource(id = R.dimen.Common_Padding_42dp)
                                ),
                                contentPadding = PaddingValues(
                                    end = dimensionResource(id = R.dimen.Common_Padding_8dp)
                                ),
                                shape = RoundedCornerShape(dimensionResource(id = R.dimen.Common_Padding_16dp)),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = colorResource(id = R.color.my_primary_background)
                                ),
                                onClick = {
                                    FineNavigator.openFine(
                                        requireActivity(),
                                        BundleUtils.getParcelableCompat(
                                            requireArguments(),
                                            "fineInfo",
                                            MyFineInfo::class.java
                                        ),
                                        BundleUtils.getSerializableCompat(
                                            requireArguments(),
                                            "supportMetadata",
                                            HashMap::class.java
                                        )
                                    )
                                },
                                content = {
                                    Text(
                                        stringResource(R.string.FineStatusDiscountBtn),
                                        modifier = Modifier.padding(8.dp),
                                        color = colorResource(id = R.color.my_on_primary_color),
                                        textAlign = TextAlign.Center,
                                        overflow = TextOverflow.Clip,
                                        maxLines = Int.MAX_VALUE,
                                        softWrap = true
                                    )
                                }
                            )
                        }
                    }
                }
            )
        }
    }

    /**
     * Renders one full-width line of body text from a string resource; no check mark or icon is
     * drawn here.
     */
    @Composable
    fun TextCheck(@StringRes stringRes: Int) {
        Text(
            stringResource(stringRes),
            modifier = Modifier.fillMaxWidth(),
            style = bodyTextStyle()
        )
    }

    /**
     * Returns a ComposeView instead of inflating XML, so the whole dialog body is the Compose
     * tree; inflater, container and savedInstanceState go unused.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                DialogFineStatusDiscount()
            }
        }
    }

    companion object {
        /**
         * Creates and shows the dialog under the tag "BottomDialogFineStatusDiscount", but only
         * when DialogHelper.canShowDialog accepts that same tag. Otherwise no instance is built.
         * Keep both tag strings identical.
         */
        fun show(
            appCompatActivity: AppCompatActivity,
            fineInfo: MyFineInfo,
            supportMetadata: java.util.HashMap<*, *>?
        ) {
            if (DialogHelper.canShowDialog(appCompatActivity, "BottomDialogFineStatusDiscount")) {

                BottomDialogFineStatusDiscount().apply {
                    arguments = Bundle().apply {
                        putParcelable("fineInfo", fineInfo)
                        // A null map is skipped rather than stored, so the bundle then holds only
                        // "fineInfo".
                        supportMetadata?.let { putSerializable("supportMetadata", it) }
                    }
                }.show(
                    appCompatActivity.supportFragmentManager,
                    "BottomDialogFineStatusDiscount"
                )

            }
        }
    }
}
