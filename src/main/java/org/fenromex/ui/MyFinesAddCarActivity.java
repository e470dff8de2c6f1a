/*
 * Form for adding a car by name and by a 10-character certificate (sts) number, with a request
 * button and a fines check that runs in the background. The view fields are public and are filled
 * by the subclass before initViews runs. initViews attaches the sts listeners and computes the
 * starting fieldsEmpty and wasInvalid flags. Listener classes read and write those private flags
 * through the static accessors. A press on the request button either starts FinesCheckTask on a
 * new thread behind a progress dialog, or shows an error dialog for the first invalid field.
 */
package main.java.org.reactivephone.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.fenromex.ui.activity.AnimationActivity;

import app.core.FragmentHelper;
import common.ErrorDialogCallback;
import common.FinesCheckTask;
import common.EditTextUtils;
import common.ProgressDialogHelper;
import org.fenromex.data.MyFinesUserData;
import app.core.StringUtils;
import common.StsEditorActionListener;
import common.StsTextWatcher;
import org.fenromex.ui.dialogs.BottomDialogDocHint;
import common.TitledScreen;

import org.fenromex.R;

public class MyFinesAddCarActivity extends AnimationActivity implements View.OnClickListener, TitledScreen {

    public EditText nameInput;
    public EditText stsInput;
    TextView nameTitle;
    TextView stsTitle;

    public Button requestButton;
    /**
     * When true, the next onResume calls onBackPressed instead of focusing a field.
     */
    public boolean closeOnResume;
    /**
     * Set in initViews when the form starts out not ready; listeners change it through
     * setWasInvalid and read it through getWasInvalid.
     */
    private boolean wasInvalid;
    /**
     * True only while both the name and the sts inputs are empty.
     */
    private boolean fieldsEmpty;
    private ProgressDialog checkDialog;

    // Accessors used by the listener classes
    public static void updateButtonStyle(MyFinesAddCarActivity activity) {
        activity.applyButtonStyle();
    }

    /**
     * Returns the value it stored, so a caller can assign it and test it in one expression.
     */
    public static boolean setFieldsEmpty(MyFinesAddCarActivity activity, boolean fieldsEmpty) {
        activity.fieldsEmpty = fieldsEmpty;
        return fieldsEmpty;
    }

    public static boolean isFieldsEmpty(MyFinesAddCarActivity activity) {
        return activity.fieldsEmpty;
    }

    public static boolean setWasInvalid(MyFinesAddCarActivity activity, boolean wasInvalid) {
        activity.wasInvalid = wasInvalid;
        return wasInvalid;
    }

    public static boolean getWasInvalid(MyFinesAddCarActivity activity) {
        return activity.wasInvalid;
    }

    public static boolean checkRequestReady(MyFinesAddCarActivity activity) {
        return activity.isRequestReady();
    }

    @Override
    public String getActionBarTitle() {
        return "Добавление авто";
    }

    /**
     * Nothing happens here beyond the base class; views are bound and initViews is called by the
     * subclass after the layout is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void initViews() {
        stsInput.setOnEditorActionListener(new StsEditorActionListener(this));
        // The car count is read once, when the views are set up, and passed to the watcher as a
        // plain int. Cars added later do not change the value the watcher holds.
        int carNumber = MyFinesUserData.getCarsCount(getApplicationContext());
        stsInput.addTextChangedListener(new StsTextWatcher(this, carNumber));
        nameTitle.setText(getString(R.string.my_fines_car_form_name_title).toUpperCase());
        stsTitle.setText(getString(R.string.my_fines_form_certificate_id_title).toUpperCase());
        // Computed before any typing, so listeners start from the state the form was created with.
        fieldsEmpty = areFieldsEmpty();
        if (!isRequestReady()) {
            wasInvalid = true;
        }
        refreshButtonState();
    }

    public boolean areFieldsEmpty() {
        // Both inputs must be empty: with text in only one of them this returns false.
        return isEmpty(nameInput) && isEmpty(stsInput);
    }

    public boolean isEmpty(EditText input) {
        Editable name = input.getText();
        // A null Editable counts as empty, the same as zero-length text.
        return name == null || name.length() == 0;
    }

    /**
     * The name is checked first, so an empty name gets the focus even when sts is also invalid.
     * The null check guards only nameInput.
     */
    public void focusFirstInvalidField() {
        refreshButtonState();
        if (nameInput != null && StringUtils.isEmpty(nameInput.getText().toString())) {
            nameInput.requestFocus();
        } else if (!isStsValid()) {
            stsInput.requestFocus();
        }
    }

    public void refreshButtonState() {
        applyButtonStyle();
    }

    /**
     * The dialog is put up before the thread starts, so it is already showing while FinesCheckTask
     * runs off the main thread.
     */
    void startCheckFines(String stsNumber) {
        showCheckDialog();
        new Thread(new FinesCheckTask(this, stsNumber)).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen flagged to close calls onBackPressed instead of moving focus.
        if (closeOnResume) {
            onBackPressed();
        } else {
            focusFirstInvalidField();
        }
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed before super.onDestroy, so no dialog is left attached
        // to a window that is being destroyed.
        dismissCheckDialog();
        super.onDestroy();
    }

    private void applyButtonStyle() {
        // Only colour and background change here; the button stays clickable, and onClick checks
        // readiness again.
        if (isRequestReady()) {
            requestButton.setTextColor(getResources().getColor(R.color.white));
            requestButton.setBackgroundResource(R.drawable.my_button);
        } else {
            requestButton.setTextColor(getResources().getColor(R.color.my_primary_text_disabled_material_light));
            requestButton.setBackgroundResource(R.drawable.button_disabled);
        }
    }

    private boolean isRequestReady() {
        return isNameValid() && isStsValid();
    }

    private boolean isNameValid() {
        return true;
    }

    private boolean isStsValid() {
        String sts = EditTextUtils.getText(stsInput);
        // The length must be exactly 10 characters, so 9 or 11 both fail. Example: "AB12345678"
        // passes.
        return !StringUtils.isEmpty(sts) && sts.length() == 10;
    }

    public String getEmptyFieldMessage(String fieldName) {
        return getString(R.string.my_fines_request_empty_field, fieldName);
    }

    public String getFieldErrorMessage(String fieldName) {
        // An empty sts gets the empty-field text; any other invalid sts gets the incorrect-input
        // text with 10 as the expected length. Only stsInput decides which text is used, whatever
        // fieldName is passed.
        String errorMessage = stsInput.getText().length() == 0 ?
                getEmptyFieldMessage(fieldName)
                : getString(R.string.my_fines_request_incorrect_input, fieldName, 10);
        return errorMessage;
    }

    void showErrorDialog(String fieldName, final EditText fieldInput, String errorMessage) {
        FragmentHelper.showMessageDialog(this,
                R.string.dialog_warning_title,
                errorMessage,
                new ErrorDialogCallback(this, fieldInput));
    }

    private void showCheckDialog() {
        // Any earlier dialog is dismissed before the reference is overwritten, so repeated
        // requests do not stack dialogs on screen.
        dismissCheckDialog();
        checkDialog = ProgressDialogHelper.show(this, R.string.dialog_check_fines, false);
    }

    public void dismissCheckDialog() {
        // The isShowing check makes repeated calls harmless, as from onDestroy after an earlier
        // dismiss.
        if (checkDialog != null && checkDialog.isShowing()) {
            checkDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.request:
                // Readiness is checked again at click time, because the button style alone does
                // not block the press.
                if (isRequestReady()) {
                    startCheckFines(EditTextUtils.getText(stsInput));
                } else {
                    // These defaults stay when neither check fails: the unknown-error text, with
                    // no field named.
                    String fieldName = "";
                    EditText fieldInput = null;
                    String errorMessage = getString(R.string.my_fines_request_unknown_input_error);
                    if (!isNameValid()) {
                        fieldName = getString(R.string.my_fines_car_form_name_title);
                        fieldInput = nameInput;
                        errorMessage = getEmptyFieldMessage(fieldName);
                    } else if (!isStsValid()) {
                        fieldName = getString(R.string.my_fines_form_certificate_id_title);
                        fieldInput = stsInput;
                        errorMessage = getFieldErrorMessage(fieldName);
                    }
                    showErrorDialog(fieldName, fieldInput, errorMessage);
                }
                break;
            case R.id.stsTip:
                // The tag lookup keeps a fast double tap from opening a second hint sheet.
                if (getSupportFragmentManager().findFragmentByTag("TipStsFragment") == null) {
                    new BottomDialogDocHint().show(getSupportFragmentManager(), "TipStsFragment");
                }
                break;
            default:
                break;
        }
    }
}
