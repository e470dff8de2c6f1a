/*
 * Shows a bottom sheet where the user names a car, a driver or both, stores the names through
 * MyFinesUserData, then navigates on. The companion's show packs a DocItemForDialog and an action
 * code into the fragment arguments. onCreateView reads them back and hosts the Compose form
 * DialogName, whose Save button writes names by index and calls navigateAfterSave, which uses the
 * action code to pick the next screen; cancelling runs the same navigation. The driverFocus flag
 * is set by focus changes in the form, saved in onSaveInstanceState and restored in onCreateView,
 * so after re-creation the initial focus lands on the field that had it.
 */
package org.fenromex.ui.dialogs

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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.Lifecycle
import org.fenromex.ui.dialogs.BaseBottomDialog as BaseBottomSheetFragment
import app.core.FragmentHelper
import app.core.IntentExtrasReader
import common.bodyTextStyle
import common.titleTextStyle
import org.fenromex.R
import org.fenromex.data.MyFinesUserData
import org.fenromex.data.items.DocItemForDialog
import org.fenromex.ui.activity.AnalyticsActivity
import org.fenromex.ui.activity.fines.MyFinesCarListActivity2
import org.fenromex.ui.activity.fines.MyFinesDriverListActivity
import org.fenromex.ui.compose.AppTheme
import org.fenromex.ui.compose.OutlinedInputField
import org.fenromex.ui.compose.PrimaryButton
import org.fenromex.ui.views.compose.CloseButtonIconDialog as closeButtonIconDialog

class BottomDialogDocName : BaseBottomSheetFragment() {

    /**
     * Navigation code read by navigateAfterSave: 2 opens the driver list, 3 the car list, and any
     * other value, including this default of 1, calls onBackAction.
     */
    private var dialogAction = 1
    /**
     * Assigned in onCreateView; while it is null, navigateAfterSave does nothing.
     */
    private var activity: AnalyticsActivity? = null

    private fun navigateAfterSave() {
        activity?.let {
            // Runs after Save and after cancel; an IllegalStateException from starting a screen or
            // going back is printed and swallowed, so that navigation is skipped.
            try {
                when (dialogAction) {
                    2 -> MyFinesDriverListActivity.start(it)
                    3 -> MyFinesCarListActivity2.start(it)
                    else -> it.onBackAction()
                }
            } catch (e: java.lang.IllegalStateException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Plain field, not Compose state, so writing it does not recompose by itself; its value
     * matters on the next composition, such as one after re-creation.
     */
    private var driverFocus: Boolean = false


    // type: 0 - car, 1 - driver, 2 - car and driver
    @Composable
    fun DialogName(docItemForDialog: DocItemForDialog) {
        // Title, description and field set all depend on type; any type other than 1 or 2 gets the
        // car texts.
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
                        text = stringResource(
                            id =
                            when (docItemForDialog.type) {
                                1 -> {
                                    R.string.my_fines_name_driver_dialog_title
                                }

                                2 -> {
                                    R.string.my_fines_name_car_and_driver_dialog_title
                                }

                                else -> {
                                    R.string.my_fines_name_car_dialog_title
                                }
                            }
                        ),
                        modifier = Modifier.fillMaxWidth(1f).weight(1f),
                        style = titleTextStyle()
                    )
                    // Close icon gets the dialog so it can dismiss the sheet.
                    closeButtonIconDialog(dialog = dialog, R.dimen.Common_Padding_0dp_Final)
                }
                Text(
                    text = stringResource(
                        id =
                        when (docItemForDialog.type) {
                            1 -> {
                                R.string.my_fines_name_driver_dialog
                            }

                            2 -> {
                                R.string.my_fines_name_car_and_driver_dialog
                            }

                            else -> {
                                R.string.my_fines_name_car_dialog
                            }
                        }
                    ),
                    modifier = Modifier
                        .padding(
                            top = dimensionResource(id = R.dimen.Common_Padding_8dp),
                            bottom = dimensionResource(id = R.dimen.Common_Padding_16dp)
                        )
                        .fillMaxWidth(1f),
                    style = bodyTextStyle()
                )

                // Saved with TextFieldValue.Saver so text and cursor survive re-creation, while
                // the label state below uses remember and starts empty again.
                val carNameValue = rememberSaveable(stateSaver = TextFieldValue.Saver) {
                    mutableStateOf(TextFieldValue("", TextRange(0)))
                }
                val textLabel = remember { mutableStateOf("") }
                // Only one field gets this requester per composition: type 0 gives it to the car
                // field, type 1 to the driver field, and type 2 to the car field unless
                // driverFocus is true, in which case the driver field gets it.
                val focusRequester = remember { FocusRequester() }
                if (docItemForDialog.type == 0 || docItemForDialog.type == 2) {
                    // With driverFocus true the car field is left without the requester, so the
                    // start-up focus request goes to the driver field.
                    val modifier = if (driverFocus) {
                        Modifier
                    } else {
                        Modifier
                            .focusRequester(focusRequester)
                    }

                    OutlinedInputField(
                        modifier = modifier,
                        value = carNameValue,
                        textLabelState = textLabel,
                        disabledColor = R.color.disabledOutlineText,
                        label = stringResource(id = R.string.my_fines_name_car_name)
                    )
                }

                val carNameValueDriver = rememberSaveable(stateSaver = TextFieldValue.Saver) {
                    mutableStateOf(TextFieldValue("", TextRange(0)))
                }
                val textLabelDriver = remember { mutableStateOf("") }

                if (docItemForDialog.type == 1 || docItemForDialog.type == 2) {
                    // Type 1 always takes the else branch, as does type 2 with driverFocus true;
                    // both attach the requester to the driver field.
                    if (!driverFocus && docItemForDialog.type != 1) {
                        OutlinedInputField(
                            modifier = Modifier.onFocusChanged {
                                // Focus changes are recorded only while the view is at least
                                // RESUMED, so changes reported outside that state do not overwrite
                                // the flag that onSaveInstanceState stores.
                                if (viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                                    driverFocus = it.isFocused
                                }
                            },
                            value = carNameValueDriver,
                            textLabelState = textLabelDriver,
                            disabledColor = R.color.disabledOutlineText,
                            label = stringResource(id = R.string.my_fines_name_driver_name)
                        )


                    } else {

                        OutlinedInputField(
                            modifier = Modifier.focusRequester(focusRequester)
                                .onFocusChanged {
                                    if (viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                                        // With type 1 there is only one field, so its focus never
                                        // changes the flag.
                                        if (docItemForDialog.type != 1) {
                                            driverFocus = it.isFocused
                                        }
                                    }
                                },
                            value = carNameValueDriver,
                            textLabelState = textLabelDriver,
                            disabledColor = R.color.disabledOutlineText,
                            label = stringResource(id = R.string.my_fines_name_driver_name)
                        )

                    }


                }

                // Both text states are read whatever the type; an index of -1 skips that write, so
                // a hidden field's empty text is stored only when its index is set.
                PrimaryButton(
                    modifier = Modifier
                        .padding(top = dimensionResource(id = R.dimen.Common_Padding_16dp))
                        .fillMaxWidth(1f),
                    text = stringResource(id = R.string.Common_Save),
                    onClick = {
                        val carName = carNameValue.value.text
                        val driverName = carNameValueDriver.value.text
                        if (docItemForDialog.carIndex != -1) {
                            // Passes the fragment's context, which is nullable in a Fragment.
                            MyFinesUserData.setCarName(context, carName, docItemForDialog.carIndex)
                        }
                        if (docItemForDialog.driverIndex != -1) {
                            MyFinesUserData.setDriverName(context, driverName, docItemForDialog.driverIndex)

                        }
                        navigateAfterSave()
                    }
                )

                // Keyed on Unit, so it runs once each time this content enters composition;
                // requestFocus throws if the requester is not attached to a shown field, and that
                // exception is printed and ignored.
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
     * Dismissing by back press or outside touch leads to the same screen a Save would.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        navigateAfterSave()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Restored before setContent so the first composition attaches the requester to the field
        // that held focus.
        savedInstanceState?.let { driverFocus = it.getBoolean(FOCUS_DRIVER, false) }
        // Throws ClassCastException if the host is not an AnalyticsActivity.
        activity = requireActivity() as AnalyticsActivity
        // Resize mode lets the keyboard shrink the window, and the scrollable sheet can still
        // reach the fields.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A missing action falls back to 1, which makes navigateAfterSave call onBackAction.
        dialogAction = requireArguments().getInt(DIALOG_ACTION, 1)
        return ComposeView(requireContext()).apply {
            setContent {
                // The non-null assertion throws if the arguments or the DocItemForDialog are
                // absent; show always puts both.
                DialogName(
                    arguments?.let {
                        IntentExtrasReader.getParcelableCompat(
                            it,
                            DIALOG_TYPE,
                            DocItemForDialog::class.java
                        )
                    }!!
                )
            }
        }
    }


    companion object {
        fun show(appCompatActivity: AppCompatActivity, docItemForDialog: DocItemForDialog, dialogAction: Int) {
            // Nothing is shown when FragmentHelper.canShow returns false for this tag.
            if (FragmentHelper.canShow(appCompatActivity, DIALOG_TAG)) {
                val dialog = BottomDialogDocName()
                val args = Bundle()
                args.putParcelable(
                    /* key = */ DIALOG_TYPE,
                    /* value = */ docItemForDialog
                )
                args.putInt(
                    /* key = */ DIALOG_ACTION,
                    /* value = */ dialogAction
                )
                dialog.arguments = args
                dialog.show(appCompatActivity.supportFragmentManager, DIALOG_TAG)
            }
        }

        /**
         * One tag serves both the canShow check and the fragment manager.
         */
        private const val DIALOG_TAG = "BottomDialogDocName"
        private const val DIALOG_TYPE = "dialogType"
        private const val DIALOG_ACTION = "dialog_action"
        private const val FOCUS_DRIVER = "driver_focus"
    }

    /**
     * Stores the flag under FOCUS_DRIVER; onCreateView reads it back with a default of false.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(FOCUS_DRIVER, driverFocus)
    }
}
