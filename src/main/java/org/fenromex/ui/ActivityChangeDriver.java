/*
 * Edits one saved driver licence record, chosen by its list position. loadDriver reads the record
 * and fills the number and name fields. It also attaches a watcher that keeps a character counter,
 * the text size and the error display current as the user types. When the save item is tapped, the
 * number is validated, a display name is chosen, and the record is written back to DocumentsDb
 * only if it changed. A changed number also swaps the synced document and resets the driver's
 * stored data. Save and the watcher share validationStatus, so an error shown by save clears on
 * the next edit.
 */
package main.java.org.fenromex.ui;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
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
import main.java.org.fenromex.data.items.MyFinesDriver;

import common.DocumentSync;
import common.DocumentsDb;
import common.EditTextUtils;
import common.ServerApi;
import app.core.StringUtils;

import org.fenromex.R;

public class ActivityChangeDriver extends AnimationActivity {
    /**
     * Result codes returned by validateLicense. validationStatus holds the last one shown, and
     * STATE_OK means no save error is on screen.
     */
    private final int STATE_OK = 1;
    private final int STATE_INVALID = 2;
    private final int STATE_EXISTS = 3;

    TextView tvTextSize;
    EditText driverLicense;
    TextInputLayout tilDriverLicense;
    EditText etDriverName;
    View layoutAutoFocus;

    int position = 0;
    int validationStatus = STATE_OK;
    private Context context;
    /**
     * Stays -1 until loadDriver looks up the id for position. It is then the key for every later
     * DocumentsDb write.
     */
    private int driverId = -1;
    private MyFinesDriver driver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept for the database, sync and toast calls made after the
        // views are bound.
        context = getApplicationContext();
        setEnterTransition(2);
    }

    void loadDriver() {
        // position and the view fields must already be set. An empty stored number is treated as
        // not found, so the screen closes with a toast instead of showing an empty form.
        driverId = DocumentsDb.getDriverIdByPosition(context, position);
        driver = DocumentsDb.getDriver(context, driverId);
        if (StringUtils.isEmpty(driver.getNumber())) {
            Toast.makeText(context, R.string.ChangeDocNotFound, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            layoutAutoFocus.requestFocus();
            setupToolbarWithTitle("");
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setHomeAsUpIndicator(R.drawable.ic_close_white);
            }
            // The watcher is attached before the stored number is put into the field. The setText
            // below therefore runs it once, and the counter shows the loaded length from the
            // start.
            driverLicense.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Counts characters with the ends trimmed and inner spaces removed, so "AB 12
                    // 345678" gives 10. The limit is 10, so an eleventh character turns the
                    // counter red and flags the field.
                    String n = driverLicense.getText().toString().trim().replace(" ", "");
                    tvTextSize.setText(getString(R.string.my_fines_form_text_size_text, n.length(), 10));
                    if (s.length() > 0) {
                        driverLicense.setTextSize(getResources().getInteger(R.integer.FinesRequestDocumentTextSizeInt));
                    }
                    // Any edit first clears an error left by a failed save, and then the length
                    // check sets the current state.
                    if (validationStatus != STATE_OK) {
                        resetValidation();
                    }
                    if (n.length() > 10) {
                        showLimitExceeded();
                    } else
                        showWithinLimit();
                }
            });
            String s = driver.getNumber();
            if (!s.isEmpty()) {
                driverLicense.setText(s);
            }
            s = driver.getName();
            if (!s.isEmpty()) {
                etDriverName.setText(s);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.change_doc_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            // When validation fails, the screen stays open and showError marks the field.
            // validationStatus then lets the next keystroke clear that mark.
            int validationResult = validateLicense();
            if (validationResult == STATE_OK) {
                // The name falls back from the typed text to the stored name, and then to the
                // default driver label, so an empty field keeps the old name.
                String name = etDriverName.getText().toString();
                if (StringUtils.isEmpty(name)) {
                    name = driver.getName();
                    if (StringUtils.isEmpty(name)) {
                        name = getString(R.string.my_fines_doc_driver);
                    }
                }
                MyFinesDriver newDriver = new MyFinesDriver(name, EditTextUtils.getCleanText(driverLicense));
                // The equals check skips the database write and the success toast when nothing
                // changed, but the screen still closes.
                if (!driver.equals(newDriver)) {
                    DocumentsDb.updateDriver(context, newDriver.getName(), newDriver.getNumber(), driverId);
                    // A changed licence number replaces the old document
                    if (!newDriver.getNumber().equals(driver.getNumber())) {
                        // An empty old number has no synced document to remove.
                        if (!StringUtils.isEmpty(driver.getNumber())) {
                            DocumentSync.removeDocument(context, driver.getNumber(), ServerApi.DocType.Driver);
                        }
                        // The new number is registered for sync, and the data stored for this
                        // driver id is reset.
                        DocumentSync.addDocument(context, newDriver.getNumber(), ServerApi.DocType.Driver);
                        DocumentsDb.resetDriverData(context, driverId);
                    }
                    Toast.makeText(context, R.string.ChangeDocSuccessSave, Toast.LENGTH_SHORT).show();
                }
                finish();
            }else
                showError(validationResult);
        }
        return super.onOptionsItemSelected(item);
    }

    private void showError(int error) {
        // Recording the status tells the watcher that an error is on screen. STATE_EXISTS gets its
        // own message, and every other code, including STATE_INVALID, shows the generic mistake
        // text.
        validationStatus = error;
        setHintStyle(false);
        switch (error) {
            case STATE_EXISTS:
                tilDriverLicense.setError(getString(R.string.ChangeDocExistDriver));
                return;
            default:
                tilDriverLicense.setError(getString(R.string.my_fines_form_request_driver_mistake));
        }
    }

    private void resetValidation() {
        validationStatus = STATE_OK;
        tilDriverLicense.setError("");
        setHintStyle(true);
    }

    private void showLimitExceeded() {
        // Marks the field with a one-space error text, a red counter and a red hint, instead of a
        // written message.
        tilDriverLicense.setError(" ");
        tvTextSize.setTextColor(ContextCompat.getColor(context, R.color.my_fines_red));
        setHintStyle(false);
    }

    private void showWithinLimit() {
        tilDriverLicense.setError("");
        tvTextSize.setTextColor(ContextCompat.getColor(context, R.color.my_secondary_text_default_material_light));
        setHintStyle(true);
    }

    public void setHintStyle(boolean success) {
        // Any exception from applying the hint style is swallowed, so the rest of the feedback
        // still runs.
        try {
            tilDriverLicense.setHintTextAppearance(success ? R.style.TextInputLayoutHintText : R.style.TextInputLayoutHintTextRed);
        } catch (Exception ignore) {
        }
    }

    /**
     * The cleaned text must be exactly 10 characters. A number equal to the driver's current one
     * skips the duplicate lookup, because that match is this record. Any other number that
     * findDriverByNumber finds gives STATE_EXISTS.
     */
    private int validateLicense() {
        String text = EditTextUtils.getCleanText(driverLicense);
        if (text.length() != 10) {
            return STATE_INVALID;
        }
        if (!text.equals(driver.getNumber()) && !StringUtils.isEmpty(DocumentsDb.findDriverByNumber(context, text))) {
            return STATE_EXISTS;
        }
        return STATE_OK;
    }
}
