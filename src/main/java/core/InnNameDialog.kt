/*
 * A bottom-sheet dialog, drawn in Compose, that receives an Inn through its arguments and asks for
 * a name for it. The companion's show puts the Inn into the arguments bundle. onCreateView reads
 * it back and hosts DialogName in a ComposeView. The Save button writes a non-blank trimmed name
 * to the database in the background. Save and cancel both finish the hosting activity, so the
 * dialog is the last step of that screen.
 */
package core

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import app.core.FragmentHelper
import app.core.IntentExtrasReader
import app.core.StringUtils
import common.bodyTextStyle
import common.titleTextStyle
import org.fenromex.R
import org.fenromex.ui.compose.AppTheme
import org.fenromex.ui.compose.OutlinedInputField
import org.fenromex.ui.compose.PrimaryButton
import org.fenromex.ui.dialogs.BaseBottomDialog
import org.fenromex.ui.views.compose.CloseButtonIconDialog as closeButtonIconDialog
import org.fenromex.utils.db.DatabaseHelper
import org.fenromex.utils.db.Inn

/**
 * Asks for a name of a just added INN when its taxes screen is left. Saving stores the name;
 * saving or cancelling closes the screen.
 */
class InnNameDialog : BaseBottomDialog() {

    /**
     * Lays out the sheet in the app theme: a title row with the close icon, a description, the
     * name field and Save, all in a scrollable column.
     */
    @Composable
    fun DialogName(inn: Inn) {
        AppTheme {
            org.fenromex.ui.views.compose.BottomSheetMain(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
                backgroundRes = R.color.my_primary_background,
                sidePaddingRes = R.dimen.Common_Padding_16dp
            ) {
                Row {
                    Text(
                        text = stringResource(id = R.string.InnNameDialogTitle),
                        modifier = Modifier.fillMaxWidth(1f).weight(1f),
                        style = titleTextStyle()
                    )
                    closeButtonIconDialog(dialog = dialog, R.dimen.Common_Padding_0dp_Final)
                }
                Text(
                    text = stringResource(id = R.string.InnNameDialogDesc),
                    modifier = Modifier
                        .padding(
                            top = dimensionResource(id = R.dimen.Common_Padding_8dp),
                            bottom = dimensionResource(id = R.dimen.Common_Padding_16dp)
                        )
                        .fillMaxWidth(1f),
                    style = bodyTextStyle()
                )
                // rememberSaveable with TextFieldValue.Saver keeps the typed text and cursor
                // across recreation, such as rotation. The field starts empty with the cursor at
                // 0.
                val nameValue = rememberSaveable(stateSaver = TextFieldValue.Saver) {
                    mutableStateOf(TextFieldValue("", TextRange(0)))
                }
                // The label is plain remember state, so unlike the name it is not kept across
                // recreation.
                val textLabel = remember { mutableStateOf("") }
                // This requester is attached to the field so that the LaunchedEffect below can
                // focus it when the sheet first appears.
                val focusRequester = remember { FocusRequester() }
                OutlinedInputField(
                    modifier = Modifier.focusRequester(focusRequester),
                    value = nameValue,
                    textLabelState = textLabel,
                    disabledColor = R.color.disabledOutlineText,
                    label = stringResource(id = R.string.InnNameDialogName)
                )
                PrimaryButton(
                    modifier = Modifier
                        .padding(top = dimensionResource(id = R.dimen.Common_Padding_16dp))
                        .fillMaxWidth(1f),
                    text = stringResource(id = R.string.Common_Save),
                    onClick = {
                        val name = nameValue.value.text.trim()
                        if (name.isNotEmpty()) {
                            // A blank or whitespace-only name saves nothing, but the click still
                            // dismisses the dialog and finishes the activity. The update runs in
                            // the background against the application context. activity is null
                            // once the fragment is detached, and then nothing is finished.
                            DatabaseHelper.getInstance(requireContext().applicationContext)
                                .updateInnNoteInBackground(inn.id, name)
                        }
                        dismiss()
                        activity?.finish()
                    }
                )
                // Keyed on Unit, this effect runs once when the content enters composition.
                // requestFocus throws if the requester is not yet attached, and the catch keeps
                // that from crashing the dialog.
                LaunchedEffect(key1 = Unit) {
                    try {
                        focusRequester.requestFocus()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Cancelling, for example by back press or an outside tap, also finishes the activity. A null
     * activity skips this.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        activity?.finish()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // ADJUST_RESIZE shrinks the window for the keyboard, so the field and Save stay reachable.
        // A null dialog or window skips the call.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // The Inn is required. A dialog created without ARG_INN fails here with a
        // NullPointerException, so it is created through the companion's show.
        val inn = IntentExtrasReader.getParcelableCompat(requireArguments(), ARG_INN, Inn::class.java)!!
        return ComposeView(requireContext()).apply {
            setContent { DialogName(inn) }
        }
    }

    companion object {
        private const val DIALOG_TAG = "InnNameDialog"
        private const val ARG_INN = "inn"

        /**
         * Shows the dialog for an INN that has no name yet. Returns false (nothing shown) when it
         * has one or the dialog cannot be shown now.
         */
        fun show(activity: AppCompatActivity, inn: Inn): Boolean {
            // Example: an Inn whose name is "Home" returns false at once. A nameless one is shown
            // only if FragmentHelper.canShow agrees for DIALOG_TAG.
            if (!StringUtils.isEmpty(inn.name) || !FragmentHelper.canShow(activity, DIALOG_TAG)) {
                return false
            }
            val dialog = InnNameDialog()
            val args = Bundle()
            args.putParcelable(ARG_INN, inn)
            dialog.arguments = args
            // The fragment is added under the same tag that canShow is asked about above.
            dialog.show(activity.supportFragmentManager, DIALOG_TAG)
            return true
        }
    }
}
