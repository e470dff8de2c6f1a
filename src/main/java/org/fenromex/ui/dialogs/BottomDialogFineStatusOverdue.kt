/*
 * Presents a bottom-sheet dialog about a fine's status, built with Jetpack Compose inside a
 * ComposeView. Callers go through the companion's show, which packs the status type, the fine and
 * optional metadata into fragment arguments under fixed keys. Later, onCreateView reads the type
 * back, and the pay button's click handler reads the fine and metadata back under those same keys,
 * so show and these readers must agree on the key strings. The type picks the title and
 * description texts and decides whether the pay button appears, while the three bullet texts are
 * shown for every type.
 */
package org.fenromex.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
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
import common.ScreenRouter as BottomDialogFineFSSPBottomSheet
import app.core.IntentExtrasReader as BundleUtils
import app.core.FragmentHelper as DialogShowHelper
import common.bodyTextStyle
import common.titleTextStyle
import org.fenromex.R
import org.fenromex.data.items.fine.MyFineInfo
import org.fenromex.ui.compose.AppTheme
import org.fenromex.ui.compose.BulletText
import org.fenromex.ui.compose.LayoutWithoutPadding as ButtonContainer
import org.fenromex.ui.compose.roundedBackground
import org.fenromex.ui.views.compose.ComposeUi
import org.fenromex.ui.views.compose.CloseButtonIconDialog as DialogCloseButton
import java.util.HashMap

/**
 * Диалог статуса штрафа: type 0 — просроченный, иначе — обычный
 */
class BottomDialogFineStatusOverdue() : BaseBottomDialog() {

    companion object{
        /**
         * Opens the dialog only when DialogShowHelper.canShowDialog allows it for the tag, and the
         * same tag string is used for the fragment transaction, so the check and the shown
         * fragment refer to one name. The data travels in arguments rather than constructor
         * fields, which the fragment manager keeps when it recreates the fragment.
         */
        fun show(appCompatActivity: AppCompatActivity, type: Int, fineInfo: MyFineInfo, supportMetadata: HashMap<*,*>?) {

            if (DialogShowHelper.canShowDialog(appCompatActivity, "BottomDialogFineStatusFSSP")){
                val dialog = BottomDialogFineStatusOverdue()

                val args = Bundle()
                args.putInt("type_dialog", type)
                args.putParcelable("fineInfo", fineInfo)
                // The metadata entry is written only for a non-null map, so on null the argument
                // bundle holds no "supportMetadata" key at all.
                supportMetadata?.let {
                    args.putSerializable("supportMetadata", it)
                }
                dialog.arguments = args

                dialog.show(appCompatActivity.supportFragmentManager, "BottomDialogFineStatusFSSP")
            }
        }
    }

    /**
     * Renders the sheet body for the given type. Only type 0 counts as overdue, so any other
     * value, such as the default 1, gets the normal title and description.
     */
    @Composable
    fun DialogFineStatusOverdue(type: Int) {
        AppTheme {
            ComposeUi(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                itemBackgroundColor = R.color.my_primary_background,
                paddingHorizontalRes = R.dimen.Common_Padding_16dp,
                paddingVerticalRes = R.dimen.Common_Padding_16dp,
            ) {
                // Giving the title weight 1 makes it take the row's leftover width, which keeps
                // the close button at the trailing edge even for long titles.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = if (type == 0) stringResource(
                            id = R.string.FineStatusOverdueTitle
                        ) else stringResource(
                            id = R.string.FineStatusNormalTitle
                        ),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                end = dimensionResource(id = R.dimen.Common_Padding_16dp),
                            )
                            .weight(1f),
                        style = titleTextStyle(),
                    )
                    DialogCloseButton(dialog, R.dimen.Common_Padding_0dp_Final)

                }
                Text(
                    text = if (type == 0) stringResource(
                        id = R.string.FineStatusOverdueDesc
                    ) else stringResource(
                        id = R.string.FineStatusNormalDesc
                    ), modifier = Modifier
                        .padding(
                            top = dimensionResource(id = R.dimen.Common_Padding_8dp),
                            bottom = dimensionResource(id = R.dimen.Common_Padding_8dp)
                        )
                        .fillMaxWidth(), style = bodyTextStyle()
                )

                // The three bullet texts use the overdue strings and sit outside any type check,
                // so they appear for both the overdue and the normal variant.
                Column(
                    modifier = Modifier.padding(start = dimensionResource(id = R.dimen.Common_Padding_12dp)),
                ) {
                    BulletText(
                        R.string.FineStatusOverdue_1
                    )
                    BulletText(
                        R.string.FineStatusOverdue_2
                    )
                    BulletText(
                        R.string.FineStatusOverdue_3
                    )
                }
                // Кнопка показывается только для обычного статуса
                if (type == 1){
                    // This check tests for exactly 1, while the texts above test for 0. So a type
                    // such as 2 shows the normal title and description yet no pay button.
                    Column(
                        modifier = Modifier
                            .roundedBackground(dimensionResource(id = R.dimen.Common_Padding_16dp))
                            .padding(
                                start = dimensionResource(id = R.dimen.Common_Padding_16dp)
                            ),
                    ) {
                        ButtonContainer {
                            // On click, the fine and optional metadata are read back from the
                            // arguments using the keys written in show, and passed with the
                            // hosting activity to openFinePayment. requireArguments throws when
                            // the fragment has no arguments, but show always sets them before
                            // showing.
                            Button(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .defaultMinSize(minHeight = dimensionResource(id = R.dimen.Common_Padding_42dp)),
                                contentPadding = PaddingValues(
                                    top = dimensionResource(id = R.dimen.Common_Padding_12dp),
                                    end = dimensionResource(id = R.dimen.Common_Padding_16dp),
                                    bottom = dimensionResource(id = R.dimen.Common_Padding_14dp)
                                ),
                                shape = RoundedCornerShape(dimensionResource(id = R.dimen.Common_Padding_16dp)),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = colorResource(id = R.color.my_primary_background),
                                ),
                                onClick = {
                                    BottomDialogFineFSSPBottomSheet.openFinePayment(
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
                            ) {
                                Text(
                                    text = stringResource(id = R.string.PaySmsShare),
                                )
                            }
                        }
                    }

                }
            }
        }
    }


    /**
     * Returns a ComposeView instead of inflating an XML layout, so the whole sheet content is
     * drawn by DialogFineStatusOverdue.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        return ComposeView(context).apply {
            setContent {
                // Falls back to 1 when "type_dialog" is missing, so a fragment without that
                // argument renders as the normal status with the pay button.
                DialogFineStatusOverdue(
                    requireArguments().getInt(
                        "type_dialog",
                        1
                    )
                )
            }
        }
    }
}
