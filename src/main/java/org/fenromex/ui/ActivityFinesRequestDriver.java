/*
 * Collects a driver's licence number and starts a fines request for it. It works either as a plain
 * check or as a first-input step that may also carry a car. The subclass fills the fields from the
 * intent extras and the layout, then calls init. init attaches a text watcher and a Done-key
 * handler, and onClick handles the check, skip and hint views. The ten-character rule is applied
 * by both isValidLength and checkLicense. The error helpers switch the input layout's error text
 * and hint style. withError marks that the mistake message is showing, so the next edit clears it.
 */
package main.java.org.fenromex.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.textfield.TextInputLayout;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.uxcam.UXCam;

import org.fenromex.ui.activity.fines.RequestFinesActivity;
import main.java.org.fenromex.data.items.MyFinesCar;

import de.greenrobot.event.EventBus;
import common.FirstInputTutorialDialog;
import common.FinesAnalytics;
import app.core.KeyboardUtils;
import common.ResetEvent;
import common.StringHelper;

import org.fenromex.R;

public class ActivityFinesRequestDriver extends RequestFinesActivity implements
        View.OnClickListener {

    /**
     * When true, the screen is in the first-input flow: skip and its divider stay visible and
     * btnCheck uses the first-input branch of onClick. When false, those views are removed and
     * btnCheck goes through checkLicense.
     */
    boolean isFirstInput = false;

    /**
     * Read from the extras and copied into the superclass flag in init. Together with startPush,
     * it makes back and the skip dialog's negative button open MainActivity_.
     */
    boolean fromWelcome = false;

    /**
     * Source label sent with each analytics event from this screen. This default holds only when
     * the extra is absent.
     */
    String from = "Проверка штрафов";

    /**
     * Car carried into the first-input flow. When it is present, skip starts the request at once
     * instead of showing the dialog, and check uses the three-argument startRequest.
     */
    MyFinesCar myFinesCar;

    EditText driverLicense;

    TextView tvTextSize;

    Button btnCheck;

    TextInputLayout tilDriverLicense;

    private AlertDialog skipDialog;

    /**
     * Set only by showMistake and restored after recreation, so afterTextChanged knows to call
     * clearError on the next edit.
     */
    boolean withError = false;

    /**
     * Makes the input-started event fire once per activity instance, on the first text change.
     */
    private boolean textWatched = false;

    private boolean startPush = false;

    /**
     * Must run after the view fields are assigned and the extras are read, because it attaches
     * listeners to the views and reads isFirstInput and from.
     */
    void init() {
        fromWelcomeFlag = fromWelcome;
        setToolbarTitle(getString(R.string.my_fines_form_request_driver_request));
        UXCam.addTagWithProperties("Добавить ву");
        // The null check is needed because an extra can replace from with null. Only the
        // start-push label sets startPush, which changes what onBackPressed does.
        if (from != null && from.equals("Стартовый пуш")){
            startPush = true;
            FinesAnalytics.logStartPushOpened();
        }
        driverLicense.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!textWatched) {
                    textWatched = true;
                    FinesAnalytics.logInputStarted("Штрафы на водителя/", from);
                }
                // The counter counts characters with all spaces removed, so typing "12 34" shows 4
                // of 10.
                String driverLicenseInput = driverLicense.getText().toString().trim().replace(" ", "");
                tvTextSize.setText(getString(R.string.my_fines_form_text_size_text, driverLicenseInput.length(),
                        10));
                if (editable.length() > 0)
                    driverLicense.setTextSize(getResources().getInteger(R.integer.FinesRequestDocumentTextSizeInt));
                // Any edit after a failed check removes the mistake message before the length
                // check below runs.
                if (withError) clearError();

                // More than ten stripped characters marks the field and turns the counter red; ten
                // or fewer clears both. For example, 11 characters shows the error and deleting
                // one clears it.
                if (driverLicenseInput.length() > 10) {
                    showLengthError();
                } else {
                    clearLengthError();
                }

            }
        });
        driverLicense.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // With exactly ten characters, Done acts as a tap on btnCheck and runs the same
                // onClick path; otherwise the mistake message shows. Returning false leaves the
                // default Done handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (isValidLength()) btnCheck.performClick();
                    else showMistake();
                }

                return false;
            }
        });
        if (!isFirstInput) {
            btnCheck.setText(R.string.my_fines_form_check_fines);
            findViewById(R.id.btnSkip).setVisibility(View.GONE);
            findViewById(R.id.dividerBtnView).setVisibility(View.GONE);
        }
        FinesAnalytics.logScreenOpened("Штрафы на водителя/", from);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Outside first-input, skip only closes the screen. In first-input with no car, a
            // dialog asks the user to continue or skip; with a car, the request starts with an
            // empty licence number.
            case R.id.btnSkip:
                if (isFirstInput) {
                    FinesAnalytics.logSkipClicked("Штрафы на водителя/");
                    if (myFinesCar == null) {
                        skipDialog = new AlertDialog.Builder(this)
                                .setTitle(R.string.my_fines_form_request_auto_skip_dialog_title)
                                .setMessage(R.string.my_fines_form_request_auto_skip_dialog_text)
                                .setCancelable(true)
                                .setPositiveButton(R.string.my_fines_form_request_auto_skip_dialog_continue, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dismissSkipDialog();
                                        finish();
                                    }
                                })
                                .setNegativeButton(R.string.my_fines_form_request_auto_skip_dialog_skip, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The negative button opens MainActivity_ only when the
                                        // screen came from welcome, but it posts ResetEvent in
                                        // every case.
                                        if (fromWelcome) {
                                            dismissSkipDialog();
                                            MainActivity_.intentBuilder(ActivityFinesRequestDriver.this).start();
                                        }
                                        EventBus.getInstance().post(new ResetEvent());
                                    }
                                })
                                .create();
                        skipDialog.setCanceledOnTouchOutside(true);
                        skipDialog.show();
                    } else {
                        startRequest(true, "", myFinesCar);
                    }
                } else {
                    finish();
                }
                break;
            case R.id.ivDriverHint: {
                // The tag lookup keeps a second tutorial dialog from stacking on one already
                // shown. The dialog gets tutorial_type 2 as its argument.
                if (getSupportFragmentManager().findFragmentByTag("DialogFragmentFirstInputTutorial") == null) {
                    FirstInputTutorialDialog docDialog = new FirstInputTutorialDialog();
                    Bundle bundle = new Bundle();
                    bundle.putInt("tutorial_type", 2);
                    docDialog.setArguments(bundle);
                    docDialog.show(getSupportFragmentManager(), "DialogFragmentFirstInputTutorial");
                }
                break;
            }
            case R.id.btnCheck:
                // In first-input mode, a bad length logs an input error and shows the mistake. A
                // valid length uses the car-aware startRequest when a car was passed, and the
                // two-argument form otherwise.
                if (isFirstInput) {
                    if (isValidLength()) {
                        FinesAnalytics.logCheckClicked("Штрафы на водителя/", from);
                        if (myFinesCar != null) {
                            if (!StringHelper.isEmpty(KeyboardUtils.getInputText(driverLicense))) {
                                UXCam.addTagWithProperties("Добавили два документа");
                            }
                            startRequest(isFirstInput, KeyboardUtils.getInputText(driverLicense), myFinesCar);
                        } else {
                            startRequest(KeyboardUtils.getInputText(driverLicense), btnCheck);
                        }
                    } else {
                        UXCam.addTagWithProperties("Ошибка - при вводе в/у");
                        showMistake();
                        FinesAnalytics.logInputError("Штрафы на водителя/", from);
                    }
                } else {
                    checkLicense();
                }
                break;
        }

    }

    private void dismissSkipDialog() {
        if (skipDialog != null && skipDialog.isShowing()) {
            skipDialog.dismiss();
        }
    }

    /**
     * Setting withError makes the next edit, through afterTextChanged, clear this message.
     */
    private void showMistake() {
        withError = true;
        tilDriverLicense.setError(getString(R.string.my_fines_form_request_driver_mistake));
        setHintStyle(false);
    }

    /**
     * A blank but non-empty error puts the layout in its error state, while the red counter
     * carries the message.
     */
    private void showLengthError() {
        tilDriverLicense.setError(" ");
        tvTextSize.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.my_fines_red));
        setHintStyle(false);
    }

    /**
     * Unlike clearLengthError, this also resets withError and leaves the counter colour as it is.
     */
    private void clearError() {
        withError = false;
        tilDriverLicense.setError("");
        setHintStyle(true);
    }

    private void clearLengthError() {
        tilDriverLicense.setError("");
        tvTextSize.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.my_secondary_text_default_material_light));
        setHintStyle(true);
    }

    public void setHintStyle(boolean norm) {
        // Any exception from applying the style is caught and ignored, and the previous hint style
        // stays.
        try {
            tilDriverLicense.setHintTextAppearance(norm ? R.style.TextInputLayoutHintText : R.style.TextInputLayoutHintTextRed);
        } catch (Exception ignored) {
        }
    }

    /**
     * Requires exactly 10 characters as returned by KeyboardUtils.getInputText. Shorter and longer
     * input both fail.
     */
    private boolean isValidLength() {
        return KeyboardUtils.getInputText(driverLicense).length() == 10;
    }

    private void checkLicense() {
        // Reads the input once, so the number that is checked is the same one that is sent.
        String number = KeyboardUtils.getInputText(driverLicense);
        if (number.length() == 10) {
            FinesAnalytics.logCheckClicked("Штрафы на водителя/", from);
            startRequest(number, btnCheck);
        } else {
            FinesAnalytics.logInputError("Штрафы на водителя/", from);
            showMistake();
        }
    }

    @Override
    public void onBackPressed() {
        // When the screen came from welcome or a start push, back opens MainActivity_ and posts
        // ResetEvent without calling super, so this method does not finish the activity itself.
        if (fromWelcome || startPush) {
            Intent intent = new Intent(this, MainActivity_.class);
            startActivity(intent);
            EventBus.getInstance().post(new ResetEvent());
        } else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a skip dialog that is showing from outliving the activity.
        dismissSkipDialog();
    }
}
