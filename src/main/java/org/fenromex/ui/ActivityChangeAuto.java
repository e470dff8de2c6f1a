/*
 * Runs the edit form for one stored car. The generated subclass binds the views and then calls
 * loadDocument, which fills the inputs from DocumentsDb and attaches the listeners. Validation
 * results live in carNumberStatus and stsStatus: the show methods set them on a failed save, and
 * typing clears them. A valid save updates the store only when the car changed, swaps the synced
 * document on a new STS, and in OSAGO mode also stores and sends the policy end date before
 * finishing with a result.
 */
package main.java.org.fenromex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.textfield.TextInputLayout;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.fenromex.ui.activity.AnimationActivity;
import main.java.org.fenromex.data.items.MyFinesCar;

import common.DateHelper;
import common.EditTextUtils;
import common.DocumentSync;
import common.DocumentsDb;
import common.ServerApi;
import app.core.FinesHelper;
import app.core.StringUtils;
import org.fenromex.data.MyFinesUserData;
import org.fenromex.utils.rest.RphApi;

import org.fenromex.R;

/**
 * Edits the stored car document at docPosition. It fills the form in loadDocument, checks the car
 * number and STS on save, and writes changes through DocumentsDb. The activity itself listens to
 * text and focus on the car id and region inputs.
 */
public class ActivityChangeAuto extends AnimationActivity implements TextWatcher, View.OnFocusChangeListener {
    private Context appContext;
    // position of the document, passed in the "position" extra
    int docPosition;
    /**
     * Taken from the "osagoMode" extra; it shows and validates the OSAGO date input, saves the
     * date, and skips the second menu.
     */
    boolean osagoMode;

    private MyFinesCar car;

    EditText certificateInput;
    TextView textSizeHint;
    EditText carIdInput;
    EditText regionInput;
    EditText carNameInput;
    TextInputLayout tilSts;
    TextView tvRegNumber;
    TextView tvCarNumberProblem;
    View autoFocusLayout;
    EditText osagoDateInput;
    TextInputLayout tilOsagoDate;

    /**
     * Each automatic focus jump happens once per screen, so later edits of a full field do not
     * move focus again.
     */
    private boolean carIdDone;
    private boolean regionDone;
    /**
     * Status codes shared by both checks. A plain 4 also appears, meaning the car id and region
     * are both empty. For the STS, STATE_MISSING_CAR stands for a wrong length and
     * STATE_MISSING_REGION for an STS already held by another stored car.
     */
    private final int
            STATE_OK = 1,
            STATE_MISSING_CAR = 2,
            STATE_MISSING_REGION = 3
                    ;
    int carNumberStatus = STATE_OK;
    int stsStatus = STATE_OK;
    /**
     * Stays -1 until loadDocument resolves docPosition to an id.
     */
    private int docId = -1;
    /**
     * True only when the stored car had neither a car id nor a region; save then accepts an empty
     * or partial number.
     */
    private boolean carNumberOptional = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        setEnterTransition(2);
    }

    /**
     * Called by the generated subclass once every view field is bound, since it touches the views
     * directly.
     */
    void loadDocument() {
        docId = DocumentsDb.getCarDocId(appContext, docPosition);
        car = DocumentsDb.getCar(appContext, docId);
        // A stored car with an empty STS is treated as not found: the screen shows a toast and
        // closes without filling the form.
        if (StringUtils.isEmpty(car.getSts())) {
            Toast.makeText(appContext, R.string.ChangeDocNotFound, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Moves focus to a plain layout so that no input starts out focused.
            autoFocusLayout.requestFocus();
            tilOsagoDate.setVisibility(osagoMode ? View.VISIBLE : View.GONE);
            osagoDateInput.setText(MyFinesUserData.loadCar(appContext, docId).getOsagoDate());
            String carDocName = car.getName();
            if (!carDocName.isEmpty()) {
                carNameInput.setText(carDocName);
            }
            setToolbarTitle("");

            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white);
            }

            // Added before the stored STS is set below, so that setText also runs this watcher and
            // fills in the length counter.
            certificateInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    // Spaces are dropped before counting, e.g. "12 34 567890" gives 10 of 10. More
                    // than 10 marks the field red at once; a short value is only caught on save.
                    String str = certificateInput.getText().toString().trim().replace(" ", "");
                    textSizeHint.setText(getString(R.string.my_fines_form_text_size_text, str.length(), 10));
                    if (stsStatus != STATE_OK)
                        clearStsError();
                    if (editable.length() > 0)
                        certificateInput.setTextSize(getResources().getInteger(R.integer.FinesRequestDocumentTextSizeInt));
                    if (str.length()>10)
                        showCarNumberError();
                    else
                        clearCarNumberError();
                }
            });

            String carDocCertificate = car.getSts();
            if (! carDocCertificate.isEmpty()) {
                certificateInput.setText(carDocCertificate);
            }

            String carDocCarId = car.getCarId();
            // The car id and region filled in here decide carNumberOptional below.
            boolean carDocCarIdEmpty = true;
            if (! carDocCarId.isEmpty()) {
                carIdInput.setText(carDocCarId);
                carDocCarIdEmpty = false;
            }
            String carDocCarRegion = car.getRegion();
            if (! carDocCarRegion.isEmpty()) {
                regionInput.setText(carDocCarRegion);
            } else if (carDocCarIdEmpty) {
                carNumberOptional = true;
            }

            // The shared listeners go on only after the stored values are set, so filling the form
            // triggers neither focus jumps nor status resets.
            certificateInput.setOnFocusChangeListener(this);
            regionInput.setOnFocusChangeListener(this);
            regionInput.addTextChangedListener(this);
            carIdInput.setOnFocusChangeListener(this);
            carIdInput.addTextChangedListener(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // One watcher serves both inputs, so the focused view decides which field changed.
        if (carIdInput.isFocused()) {
            // Typing in the car id clears a missing-car or both-empty problem. Typing in the
            // region clears only a missing-region problem.
            if (carNumberStatus == STATE_MISSING_CAR || carNumberStatus == 4){
                resetCarNumberStatus();
            }
            // A 6-character car id moves focus to the region once. A 3-character region then moves
            // focus to an empty STS, once.
            if (s.length() == 6) {
                if (! carIdDone) {
                    regionInput.requestFocus();
                    carIdDone = true;
                }
            }
        } else if (regionInput.isFocused()) {
            if (carNumberStatus == STATE_MISSING_REGION){
                resetCarNumberStatus();
            }
            if (s.length() == 3) {
                boolean noCertDoc = StringUtils.isEmpty(certificateInput.getText().toString());
                if (! regionDone && noCertDoc) {
                    certificateInput.requestFocus();
                    regionDone = true;
                }
            }
        }
    }

    /**
     * Returns STATE_OK for a 10-character STS that is unchanged or not held by another stored car.
     * Any other length gives STATE_MISSING_CAR. An STS found on another car gives
     * STATE_MISSING_REGION.
     */
    private int checkSts() {
        String certStr = EditTextUtils.getText(certificateInput);
        if (certStr.length() != 10)
            return STATE_MISSING_CAR;
        else {
            if (certStr.equals(car.getSts())) {
                return STATE_OK;
            } else {
                boolean noCertDoc = StringUtils.isEmpty(DocumentsDb.findCarBySts(appContext, certStr));
                if (noCertDoc)
                    return STATE_OK;
                else
                    return STATE_MISSING_REGION;
            }
        }
    }

    private void showStsError(int errorCode) {
        setStsHintState(false);
        // Stored so that the next STS edit clears this error through clearStsError.
        stsStatus = errorCode;
        String errorText;
        switch (errorCode){
            case STATE_MISSING_REGION:
                errorText = getString(R.string.ChangeDocExistSts);
                break;
            default:
                {
                errorText = getString(R.string.my_fines_form_request_auto_mistake);
                }
        }
        tilSts.setError(errorText);
    }

    private void showCarNumberError() {
        // A one-space error turns the layout red with no readable message; the red counter below
        // carries the detail.
        tilSts.setError(" ");
        textSizeHint.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.my_fines_red));
        setStsHintState(false);
    }

    private void clearCarNumberError() {
        // An empty string clears the error text.
        tilSts.setError("");
        textSizeHint.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.my_secondary_text_default_material_light));
        setStsHintState(true);
    }

    private void clearStsError() {
        stsStatus = STATE_OK;
        tilSts.setError("");
        setStsHintState(true);
    }

    /**
     * Checks only that the parts are present, not their format.
     */
    private int checkCarNumber() {
        String carId = EditTextUtils.getText(carIdInput);
        String region = EditTextUtils.getText(regionInput);

        if (StringUtils.isEmpty(carId) && StringUtils.isEmpty(region))
            return 4; // both car number and region are empty
        else if (StringUtils.isEmpty(carId))
            return STATE_MISSING_CAR;
        else if (StringUtils.isEmpty(region))
            return STATE_MISSING_REGION;
        else
            return STATE_OK;
    }

    private void showCarNumberProblem(int errorCode) {
        // Stored so that typing in the matching input can clear it in afterTextChanged.
        carNumberStatus = errorCode;
        tvRegNumber.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.my_fines_red));
        switch (errorCode){
            case STATE_MISSING_REGION:
                tvCarNumberProblem.setText(R.string.my_fines_form_car_id_region_error);
                break;
            case 4:
                tvCarNumberProblem.setText(R.string.my_fines_form_car_id_number_region_error);
                break;
            default:
                tvCarNumberProblem.setText(R.string.my_fines_form_car_id_number_error);
        }
        tvCarNumberProblem.setVisibility(View.VISIBLE);
    }

    private void resetCarNumberStatus() {
        carNumberStatus = STATE_OK;
        tvRegNumber.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.accent));
        tvCarNumberProblem.setVisibility(View.GONE);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // On gaining or losing focus, the number inputs colour the label accent when
        // carNumberStatus is OK and red otherwise. Focusing the STS greys the label.
        switch (view.getId()){
            case R.id.carID:
            case R.id.regionID:
                if (carNumberStatus == STATE_OK) {
                    tvRegNumber.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.accent));
                } else {
                    tvRegNumber.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.my_fines_red));
                }
                break;
            case R.id.certificateID:
                if (hasFocus) {
                    tvRegNumber.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.my_secondary_text_default_material_light));
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.change_doc_menu, menu);
        // The delete of the licence change form; its help item has no screen here.
        if (!osagoMode) {
            // Adds a second menu whose help item is hidden at once.
            inflater.inflate(R.menu.menu_change_doc, menu);
            menu.findItem(R.id.action_help).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            // Deletion goes by docPosition, not by docId.
            MyFinesUserData.deleteCar(appContext, docPosition);
            Toast.makeText(appContext, R.string.ChangeDocSuccessDelete, Toast.LENGTH_SHORT).show();
            finish();
        }
        if (item.getItemId() == R.id.save) {
            int carNumberCheck = checkCarNumber();
            // Both checks run before any error shows, so a failed save can mark both fields
            // together.
            int certCheck = this.checkSts();
            // The OSAGO end date is checked as the fines list's OSAGO banner checks it.
            final String osagoDate = EditTextUtils.getText(osagoDateInput);
            // A bad date stops the save at this point and shows only the date error, even if the
            // number or the STS also fail.
            if (osagoMode && !DateHelper.isValidDate(osagoDate, 2000)) {
                tilOsagoDate.setError(getString(R.string.BannerOsagoFail));
                return true;
            }

            // carNumberOptional lets a car stored without a number save while the number parts are
            // still empty or partial.
            if ((certCheck == STATE_OK) && (carNumberCheck == STATE_OK || carNumberOptional)){
                String docName = carNameInput.getText().toString();
                // An empty name falls back to the stored name, then to the default car label.
                if (StringUtils.isEmpty(docName)) {
                    docName = car.getName();
                    if (StringUtils.isEmpty(docName)) {
                        docName = getString(R.string.my_fines_doc_auto);
                    }
                }
                MyFinesCar newCarDoc = new MyFinesCar(docName, EditTextUtils.getText(carIdInput), EditTextUtils.getText(regionInput), EditTextUtils.getText(certificateInput));
                // The store and sync change only when MyFinesCar.equals reports a difference. The
                // OSAGO date is not part of the car and is saved below either way.
                if (! car.equals(newCarDoc)) {
                    DocumentsDb.updateCar(appContext, docId,
                            newCarDoc.getCarId(), newCarDoc.getRegion(), newCarDoc.getSts(), newCarDoc.getName());
                    // A new STS replaces the synced document: the old one is removed if it was
                    // non-empty, the new one added, and this car's GIS info cleared.
                    if (! newCarDoc.getSts().equals(car.getSts())) {
                        if (! StringUtils.isEmpty(car.getSts()))
                            DocumentSync.removeDocument(appContext, car.getSts(), ServerApi.DocType.Car);
                        DocumentSync.addDocument(appContext, newCarDoc.getSts(), ServerApi.DocType.Car);
                        DocumentsDb.clearGisInfo(appContext, docId);
                    }
                    Toast.makeText(appContext, R.string.ChangeDocSuccessSave, Toast.LENGTH_SHORT).show();
                }
                // Saved as the OSAGO banner saves it; the server is told off the main thread.
                if (osagoMode) {
                    MyFinesUserData.updateCarOsagoDate(appContext, osagoDate, docId);
                    // Turns off the OSAGO prompt for this car after a date is saved.
                    MyFinesUserData.setCarOsagoShow(appContext, false, docId);
                    new Thread(() -> FinesHelper.sendOsagoDate(appContext, docId, newCarDoc.getSts(), osagoDate,
                            RphApi.requestShortId(appContext), "Дата Осаго в форме автомобиля")).start();
                }
                // A caller that waits for a result gets the saved car; a fines list, its name.
                setResult(RESULT_OK, new Intent().putExtra("new_car", MyFinesUserData.loadCar(appContext, docId))
                        .putExtra("new_car_name", docName));
                finish();
            } else {
                // Each failing check shows its own message and records its status code.
                if (certCheck != STATE_OK)
                    showStsError(certCheck);
                if (carNumberCheck != STATE_OK)
                    showCarNumberProblem(carNumberCheck);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void setStsHintState(boolean normal) {
        // Any exception from changing the hint style is ignored, so a style failure never stops
        // validation.
        try {
            if (normal)
                tilSts.setHintTextAppearance(R.style.TextInputLayoutHintText);
            else
                tilSts.setHintTextAppearance(R.style.TextInputLayoutHintTextRed);
        } catch (Exception ignored){
        }
    }
}
