/*
 * Collects a vehicle's details for the first step of an insurance request. A chain of dependent
 * spinners (mark, year, model, modification, transmission, fuel, body, power) works with price,
 * mileage and engine inputs; once they pass validation, the edited AutoItem goes to the driver
 * step. The mark list is fetched on a background thread by loadMarks, each model choice starts
 * KaskoRest.fetchModels on another thread, and results and failures come back through
 * runOnUiThread. Each spinner listener writes its choice into autoItem and fills the next spinner,
 * while the reset methods clear every level below a change. originalItem, taken in onCreate,
 * decides which stored lower values survive a new choice, and onPause writes the text inputs back
 * and saves the storage.
 */
package main.java.org.fenromex.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import com.google.android.material.textfield.TextInputLayout;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import main.java.org.fenromex.activities.ActivityInsure;
import main.java.org.fenromex.data.kasco.AutoItem;
import main.java.org.fenromex.data.kasco.AutoMark;
import main.java.org.fenromex.ui.views.MaterialSpinner;
import main.java.org.fenromex.utils.kasko.KaskoRest;

import org.fenromex.R;

import app.core.AppInitializer;
import common.AutoChangedEvent;
import common.KaskoStorage;
import app.core.KeyboardUtils;
import app.core.ImageUtils;
import org.fenromex.utils.rest.HttpHelper;
import common.RateFormatter;
import app.core.StringUtils;

public class ActivityInsureFirst extends ActivityInsure implements TextView.OnEditorActionListener {

    Toolbar toolbar;

    MaterialSpinner markSpinner;
    MaterialSpinner yearSpinner;
    MaterialSpinner modelSpinner;
    MaterialSpinner powerSpinner;
    MaterialSpinner carbodySpinner;
    MaterialSpinner fuelSpinner;
    MaterialSpinner transmissionSpinner;
    MaterialSpinner modificationSpinner;

    /**
     * Container for the power spinner and the engine field; populatePowers shows it and
     * resetPowerSpinner hides it.
     */
    View powerBlock;

    /**
     * Progress view shown in place of the modification spinner while fetchModels runs; the finally
     * step of the model listener hides it again.
     */
    View modelLoading;

    /**
     * Container of the modification spinner; it is made visible as soon as a model is chosen,
     * before that model's data arrive.
     */
    View modificationBlock;

    EditText mileageEdit;
    EditText priceEdit;

    EditText engineEdit;

    TextInputLayout priceLayout;
    TextInputLayout mileageLayout;
    TextInputLayout engineLayout;

    /**
     * Shown once a power is chosen or the engine field is offered; resetPowerSpinner hides it with
     * an exit animation.
     */
    View optionalBlock;

    View insuranceBlock;

    View continueButton;

    View loadingView;
    View errorView;
    View contentView;

    View retryButton;
    TextView errorTitle;
    TextView errorDescription;

    ArrayAdapter<String> markAdapter;
    ArrayAdapter<String> yearAdapter;
    ArrayAdapter<String> modelAdapter;
    ArrayAdapter<String> modificationAdapter;
    ArrayAdapter<String> transmissionAdapter;
    ArrayAdapter<String> fuelAdapter;
    ArrayAdapter<String> carbodyAdapter;
    ArrayAdapter<String> powerAdapter;

    /**
     * Validation flags set by the continue button; text watchers and selection listeners check
     * them so that a message is cleared only when one is shown.
     */
    boolean powerError;
    boolean priceError;
    boolean mileageError;
    /**
     * AutoItem built from autoItem in onCreate and not reassigned afterwards, not even by onEvent;
     * the resetIf chain, the model listener and populatePowers compare current choices with it to
     * decide whether stored lower values still apply.
     */
    AutoItem originalItem;
    private KaskoStorage storage;

    /**
     * Taken from KaskoStorage. Every listener writes into it, onPause fills in the text values
     * before storage.save(), and the continue button hands it to the next step.
     */
    private AutoItem autoItem;
    /**
     * Mark tree from KaskoRest.getMarks; each level holds the lists used to fill the next spinner,
     * and listeners index into it with the adapter position of the choice.
     */
    ArrayList<AutoMark> marks;

    /**
     * Last load failure: -1 for none, 0 for a generic error while online, 1 for no network.
     * setupViews redisplays a stored 0 or 1 instead of issuing a new request.
     */
    int errorState = -1;
    /**
     * True once a non-empty mark list has arrived; the retry button uses it to tell a failed model
     * request from a failed mark request.
     */
    boolean marksLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.init(getApplicationContext());
        storage = KaskoStorage.getInstance(getApplicationContext());
        // The item comes from storage.getKaskoInfo(); onPause writes into this same object before
        // calling storage.save().
        autoItem = storage.getKaskoInfo().getAutoItem();

        // Snapshot taken before any user change, so the resetIf methods can tell new choices from
        // restored ones.
        originalItem = new AutoItem(autoItem);
    }

    /**
     * Attaches an adapter with the platform's standard drop-down row layout; setupViews calls it
     * once per spinner, each time with a new, empty adapter.
     */
    public void setupSpinner(MaterialSpinner spinner, ArrayAdapter<String> adapter) {
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Wires the toolbar, adapters, text watchers and continue button, then either loads marks or
     * shows the stored error or content state. It dereferences every view field, so all of them
     * must already be assigned and onCreate must have set autoItem.
     */
    void setupViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setSpinnersEnabled(true);
        priceEdit.setOnEditorActionListener(this);
        mileageEdit.setOnEditorActionListener(this);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.InsureFirstStepHeader);
        ((TextView) findViewById(R.id.toolbarSubtitle)).setText(getString(R.string.InsureFirstStepSubHeader, 1));
        markAdapter = new ArrayAdapter<>(this, R.layout.def_spinner_item, new ArrayList<String>());
        setupSpinner(markSpinner, markAdapter);
        modelAdapter = new ArrayAdapter<>(this, R.layout.def_spinner_item, new ArrayList<String>());
        setupSpinner(modelSpinner, modelAdapter);

        powerAdapter = new ArrayAdapter<>(this, R.layout.def_spinner_item, new ArrayList<String>());
        setupSpinner(powerSpinner, powerAdapter);

        fuelAdapter = new ArrayAdapter<>(this, R.layout.def_spinner_item, new ArrayList<String>());
        setupSpinner(fuelSpinner, fuelAdapter);
        carbodyAdapter = new ArrayAdapter<>(this, R.layout.def_spinner_item, new ArrayList<String>());
        setupSpinner(carbodySpinner, carbodyAdapter);
        fuelAdapter = new ArrayAdapter<>(this, R.layout.def_spinner_item, new ArrayList<String>());
        setupSpinner(fuelSpinner, fuelAdapter);

        modificationAdapter = new ArrayAdapter<>(this, R.layout.def_spinner_item, new ArrayList<String>());
        setupSpinner(modificationSpinner, modificationAdapter);
        transmissionAdapter = new ArrayAdapter<>(this, R.layout.def_spinner_item, new ArrayList<String>());
        setupSpinner(transmissionSpinner, transmissionAdapter);
        yearAdapter = new ArrayAdapter<>(this, R.layout.def_spinner_item, new ArrayList<String>());
        setupSpinner(yearSpinner, yearAdapter);

        // Without marks, errorState decides the path: 0 or 1 shows the recorded error again
        // without a request, and any other value starts loadMarks. With marks already present, the
        // mark spinner is refilled directly.
        if (marks == null || marks.size() == 0) {
            switch (errorState) {
                case 0:
                    showGenericError();
                    break;
                case 1:
                    showNoNetworkError();
                    break;
                default:
                    loadMarks();
                    break;
            }
        } else {
            showContentView();
            populateMarkSpinner();
        }

        // The stored price is filled in before the watcher is attached, so this setText neither
        // runs formatInput nor clears errors.
        if (!StringUtils.isEmpty(autoItem.getPrice())) {
            priceEdit.setText(RateFormatter.format(String.valueOf(autoItem.getPrice()), false));
        }

        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateContinueButton();
                // An empty field skips formatting and error clearing, so deleting all text keeps
                // any shown message while the button turns to its inactive look.
                if (editable.length() > 0) {
                    clearPriceError();
                    formatInput(editable, priceEdit, this);
                }
            }
        });

        // Mileage defaults to "0" when nothing is stored; the continue check accepts a leading
        // zero for mileage, unlike price.
        if (!StringUtils.isEmpty(autoItem.getMilleage())) {
            mileageEdit.setText(RateFormatter.format(String.valueOf(autoItem.getMilleage()), false));
        } else mileageEdit.setText("0");
        // Puts the cursor after the prefilled text.
        mileageEdit.setSelection(mileageEdit.length());

        mileageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateContinueButton();
                if (editable.length() > 0) {
                    clearMileageError();
                    formatInput(editable, mileageEdit, this);
                }
            }
        });

        engineEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateContinueButton();
                // Typing an engine size removes a shown power error; resetting the flag makes
                // later edits skip this branch.
                if (powerError) {
                    engineLayout.setError("");
                    powerError = false;
                }

            }
        });

        // Checks price, mileage and power, writing each accepted value into autoItem; it then
        // either shows every error found or moves on to the driver step.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                priceError = false;
                String priceText = textOf(priceEdit);
                // Price fails when empty or when its digits start with "0", so both "0" and "0500"
                // are rejected; mileage only has to be non-empty.
                if (StringUtils.isEmpty(priceText) || priceText.startsWith("0")) priceError = true;
                else autoItem.setPrice(priceText);

                mileageError = false;
                String mileageText = textOf(mileageEdit);
                if (StringUtils.isEmpty(mileageText))
                    mileageError = true;
                else autoItem.setMilleage(mileageText);

                powerError = false;
                // In text mode the engine field is checked like price. In spinner mode the power
                // listener must already have stored a power and the spinner must be past position
                // 0, which means nothing chosen.
                if (!isPowerSpinnerVisible()) {
                    String engineSize = engineEdit.getText().toString().trim();
                    engineSize = normalizeNumber(engineSize);
                    if (StringUtils.isEmpty(engineSize) || engineSize.startsWith("0")) powerError = true;
                    else autoItem.setPower(engineSize);
                } else {
                    if (StringUtils.isEmpty(autoItem.getPower()) || powerSpinner.getSelectedItemPosition() < 1)
                        powerError = true;
                }

                // All errors are shown at once; the keyboard goes to price first, and to mileage
                // only when the price is valid.
                if (priceError || powerError || mileageError) {
                    if (powerError) {
                        if (isPowerSpinnerVisible())
                            powerSpinner.setError(R.string.InsureFirstMistakeEngine);
                        else
                            engineLayout.setError(getString(R.string.InsureFirstMistakeEngine));
                    }
                    if (priceError) {
                        priceLayout.setError(getString(R.string.InsureFirstMistakePrice));
                        KeyboardUtils.showKeyboard(getApplicationContext(), priceEdit);
                    }
                    if (mileageError) {
                        mileageLayout.setError(getString(R.string.InsureFirstMistakeMilliAge));
                        if (!priceError)
                            KeyboardUtils.showKeyboard(getApplicationContext(), mileageEdit);
                    }
                } else {
                    // Reached only when all three checks pass, so autoItem already holds the
                    // normalized price, mileage and, in text mode, the engine size.
                    ActivityInsureDriver_.builder(ActivityInsureFirst.this).withAutoItem(autoItem).start();
                }
            }
        });

        // Runs after the engine watcher is attached, so restoring a stored power also calls
        // updateContinueButton and clears any power error.
        if (!StringUtils.isEmpty(autoItem.getPower()))
            engineEdit.setText(autoItem.getPower());

        updateContinueButton();
    }

    // Reformats the text and keeps the cursor at the same place relative to the end
    private void formatInput(Editable editable, EditText editText, TextWatcher textWatcher) {
        // The watcher is detached while setText runs; otherwise the change would call
        // afterTextChanged again and recurse. It is attached again at the end.
        editText.removeTextChangedListener(textWatcher);

        int cursor = editText.getSelectionStart();
        int prevLen = editText.getText().length();
        String formatted = RateFormatter.format(editable.toString(), false);
        editText.setText(formatted);

        // The cursor moves by the change in length. Example: with the cursor at 3 in a 4-character
        // text that formats to 5 characters, delta is 1 and the selection becomes 4; results below
        // 0 or past the end are clamped to 0 or to the text length.
        int delta = formatted.length() - prevLen;
        int sel = cursor + delta;

        if (sel < 0) {
            editText.setSelection(0);
        } else if (sel < formatted.length()) {
            editText.setSelection(sel);
        } else editText.setSelection(formatted.length());

        editText.addTextChangedListener(textWatcher);
    }

    /**
     * Clears the mileage message only while the flag says one is shown, then resets the flag.
     */
    private void clearMileageError() {
        if (mileageError) {
            mileageLayout.setError("");
            mileageError = false;
        }
    }

    private void clearPriceError() {
        if (priceError) {
            priceLayout.setError("");
            priceError = false;
        }
    }

    /**
     * Clears the message on both the spinner and the engine field, since the error is shown on
     * whichever of the two is visible.
     */
    private void clearPowerError() {
        if (powerError) {
            powerSpinner.setError(null);
            engineLayout.setError(null);
        }

    }

    /**
     * Returns the trimmed text without separators; onPause and the continue check store this form,
     * not the formatted display text.
     */
    private String textOf(EditText editText) {
        String rawText = editText.getText().toString().trim();
        return normalizeNumber(rawText);
    }

    /**
     * Removes spaces, commas and dots outright, so a display value such as "12 500" becomes
     * "12500".
     */
    private String normalizeNumber(String priceText) {
        return priceText.replaceAll(" ", "").replaceAll(",", "").replaceAll("\\.", "").replaceAll(" ", "");
    }

    /**
     * Only text mode needs saving here; in spinner mode the power listener has already written the
     * choice into autoItem.
     */
    private void savePower() {
        if (!isPowerSpinnerVisible()) {
            String enteredPower = normalizeNumber(engineEdit.getText().toString());
            autoItem.setPower(enteredPower);
        }
    }

    /**
     * Each reset method empties its adapter, clears the selection, hides its view and calls the
     * reset for the next level down. Resetting one level therefore clears every level below it,
     * down to power.
     */
    private void resetYearSpinner() {
        yearAdapter.clear();
        yearAdapter.notifyDataSetChanged();
        yearSpinner.setSelection(-1);
        if (yearSpinner.getVisibility() != View.INVISIBLE)
            yearSpinner.setVisibility(View.INVISIBLE);
        resetModelSpinner();
    }

    private void resetModelSpinner() {
        modelAdapter.clear();
        modelAdapter.notifyDataSetChanged();
        modelSpinner.setSelection(-1);
        if (modelSpinner.getVisibility() != View.INVISIBLE)
            modelSpinner.setVisibility(View.INVISIBLE);
        resetModificationSpinner(true);
    }

    /**
     * With hideView true the whole modification block is hidden; the model listener passes false
     * so the block stays visible while new data load.
     */
    private void resetModificationSpinner(boolean hideView) {
        modificationAdapter.clear();
        modificationAdapter.notifyDataSetChanged();
        modificationSpinner.setSelection(-1);
        if (hideView)
            hideViewWithAnimation(modificationBlock);
        resetTransmissionSpinner();
    }

    private void resetTransmissionSpinner() {
        transmissionAdapter.clear();
        transmissionAdapter.notifyDataSetChanged();
        transmissionSpinner.setSelection(-1);
        hideViewWithAnimation(transmissionSpinner);
        resetFuelSpinner();
    }

    private void resetFuelSpinner() {
        fuelAdapter.clear();
        fuelAdapter.notifyDataSetChanged();
        fuelSpinner.setSelection(-1);
        hideViewWithAnimation(fuelSpinner);
        resetCarbodySpinner();
    }

    private void resetCarbodySpinner() {
        carbodyAdapter.clear();
        carbodyAdapter.notifyDataSetChanged();
        carbodySpinner.setSelection(-1);
        hideViewWithAnimation(carbodySpinner);
        resetPowerSpinner();
    }

    /**
     * End of the reset chain: it also clears the three validation messages and hides the optional
     * block with an exit animation if it is showing.
     */
    private void resetPowerSpinner() {
        clearPowerError();
        clearPriceError();
        clearMileageError();
        powerAdapter.clear();
        powerAdapter.notifyDataSetChanged();
        powerSpinner.setSelection(-1);
        hideViewWithAnimation(powerBlock);
        if (optionalBlock.getVisibility() != View.GONE) {
            optionalBlock.setVisibility(View.GONE);
            optionalBlock.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_animation_exit));
        }

    }

    /**
     * When reset is true or the model differs from the snapshot, clears the stored modification
     * and forces every lower resetIf method; returns whether it did so.
     */
    public boolean resetIfModelChanged(boolean reset) {
        if (reset || !autoItem.getModel().equals(originalItem.getModel())) {
            autoItem.setModification("");
            resetIfModificationChanged(true);
            return true;
        }
        return false;
    }

    /**
     * Each resetIf method clears the field one level below and forces the next, so any change ends
     * up clearing everything down to price. Because the comparison is with the onCreate snapshot,
     * not the previous choice, a level that differs once clears its lower levels on every later
     * selection.
     */
    public void resetIfModificationChanged(boolean reset) {
        if (reset || !autoItem.getModification().equals(originalItem.getModification())) {
            autoItem.setTransmission("");
            resetIfTransmissionChanged(true);
        }
    }

    public void resetIfTransmissionChanged(boolean reset) {
        if (reset || !autoItem.getTransmission().equals(originalItem.getTransmission())) {
            autoItem.setFuel("");
            resetIfFuelChanged(true);
        }
    }

    /**
     * Example: choosing a fuel other than the snapshot's clears carbody, which forces power to be
     * cleared, which clears price.
     */
    public void resetIfFuelChanged(boolean reset) {
        if (reset || !autoItem.getFuel().equals(originalItem.getFuel())) {
            autoItem.setCarbody("");
            resetIfCarbodyChanged(true);
        }
    }

    public void resetIfCarbodyChanged(boolean reset) {
        if (reset || !autoItem.getCarbody().equals(originalItem.getCarbody())) {
            autoItem.setPower("");
            resetIfPowerChanged(true);
        }
    }

    /**
     * Last level: a power that differs from the snapshot's, or a forced reset, clears the stored
     * price, so the power listener falls back to the power's list price.
     */
    public void resetIfPowerChanged(boolean reset) {
        if (reset || !autoItem.getPower().equals(originalItem.getPower())) {
            autoItem.setPrice("");
        }
    }

    /**
     * Fills the years of the mark at markIndex. The listener uses the same index for the adapter
     * item and the yearList entry, which match because the adapter was filled from that list in
     * order.
     */
    private void populateYears(final int markIndex) {
        yearAdapter.clear();
        for (AutoMark.Year year : marks.get(markIndex).yearList) {
            yearAdapter.add(year.name);
        }
        yearAdapter.notifyDataSetChanged();
        // Position 0 is the spinner's no-choice state, set before any stored year is restored
        // below.
        yearSpinner.setSelection(0);
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // A non-negative position is an adapter index; a negative one means nothing is
                // chosen and clears every level below.
                if (position > -1) {
                    autoItem.setYear(yearAdapter.getItem(position));
                    populateModels(marks.get(markIndex).yearList.get(position));
                } else resetModelSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                resetModelSpinner();
            }
        });
        // spinner positions are shifted by one relative to the adapter
        int selected = yearAdapter.getPosition(autoItem.getYear());
        // A stored year that is not in this mark's list leaves the spinner at 0, so the user must
        // choose again.
        if (selected != -1) yearSpinner.setSelection(selected + 1);
        showViewWithAnimation(yearSpinner);
    }

    /**
     * Acts only on INVISIBLE views, so repeated calls don't restart the animation; a GONE view
     * stays hidden.
     */
    public void showViewWithAnimation(View view) {
        if (view.getVisibility() == View.INVISIBLE) {
            view.setVisibility(View.VISIBLE);
            view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_animation_enter));
        }
    }

    /**
     * Hides with an exit animation unless the view is already INVISIBLE; a GONE view is switched
     * to INVISIBLE.
     */
    private void hideViewWithAnimation(View view) {
        if (view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
            view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_animation_exit));
        }
    }

    /**
     * Fills the models of one year. Choosing a model starts a network request whose result fills
     * the modification spinner.
     */
    public void populateModels(final AutoMark.Year year) {
        modelAdapter.clear();
        for (final AutoMark.Model model : year.modelList) {
            modelAdapter.add(model.name);
        }
        modelAdapter.notifyDataSetChanged();
        modelSpinner.setSelection(0);
        modelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int i, long l) {
                if (i > -1) {
                    autoItem.setModel(modelAdapter.getItem(i));
                    // Before the request, the modification spinner is swapped for the loading
                    // view, and the mark, year and model spinners are disabled so no other choice
                    // can start while it runs.
                    modificationSpinner.setVisibility(View.GONE);
                    modelLoading.setVisibility(View.VISIBLE);
                    showViewWithAnimation(modificationBlock);
                    setSpinnersEnabled(false);
                    // resetIfModelChanged is always evaluated first. The current modifications are
                    // kept only when the model is unchanged and the year and mark also match the
                    // snapshot; otherwise the list is emptied while the block stays visible.
                    if (!resetIfModelChanged(false) && autoItem.getYear().equals(originalItem.getYear()) && autoItem.getMark().equals(originalItem.getMark())) {

                    } else
                        resetModificationSpinner(false);
                    // fetchModels receives autoItem and the marks tree; on success the
                    // modifications are read from the model node at the selected index i of the
                    // captured year.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final boolean loaded = KaskoRest.fetchModels(getApplicationContext(), autoItem, marks);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Success needs both a true result and a non-empty marks
                                        // list; anything else goes to showLoadError, which picks
                                        // the generic or the offline message.
                                        if (marks != null && marks.size() != 0 && loaded) {
                                            showContentView();
                                            populateModifications(year.modelList.get(i));
                                        } else {
                                            showLoadError();
                                        }
                                    }
                                });
                            } catch (HttpHelper.RequestException resourceException) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showLoadError();
                                    }
                                });
                            }

                            finally {
                                // Posted after the result runnable, so on the UI thread the
                                // spinner is restored and the upper spinners are enabled again
                                // after content or the error is shown.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        modificationSpinner.setVisibility(View.VISIBLE);
                                        modelLoading.setVisibility(View.GONE);
                                        setSpinnersEnabled(true);
                                    }
                                });
                            }
                        }
                    }).start();
                } else {
                    // A cleared model hides the modification block and everything below it.
                    showContentView();
                    resetModificationSpinner(true);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                resetModificationSpinner(true);
            }
        });
        // Restores the stored model; if it is not in this year's list, the spinner stays at
        // position 0.
        int selected = modelAdapter.getPosition(autoItem.getModel());
        if (selected != -1) modelSpinner.setSelection(selected + 1);
        showViewWithAnimation(modelSpinner);
    }

    /**
     * Only the three spinners that lead to a model request are toggled; the lower ones stay
     * enabled.
     */
    private void setSpinnersEnabled(boolean enabled) {
        markSpinner.setEnabled(enabled);
        modelSpinner.setEnabled(enabled);
        yearSpinner.setEnabled(enabled);
    }

    /**
     * Fills the modifications of the chosen model; the model listener has already made the block
     * visible, so no show animation runs here.
     */
    public void populateModifications(final AutoMark.Model model) {
        modificationAdapter.clear();
        for (final AutoMark.Modification modification : model.modificationList) {
            modificationAdapter.add(modification.name);
        }
        modificationAdapter.notifyDataSetChanged();
        modificationSpinner.setSelection(0);
        modificationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > -1) {
                    autoItem.setModification(modificationAdapter.getItem(i));
                    resetIfModificationChanged(false);
                    populateTransmissions(model.modificationList.get(i));
                } else resetTransmissionSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                resetTransmissionSpinner();
            }
        });
        // A stored modification is restored; otherwise a list with exactly one entry is selected
        // at position 1 (count 1 passes 0 < 1 < 2). Lists of two or more entries wait for the
        // user.
        int selected = modificationAdapter.getPosition(autoItem.getModification());
        if (selected != -1) modificationSpinner.setSelection(selected + 1);
        else if (modificationAdapter.getCount() > 0 && modificationAdapter.getCount() < 2) {
            modificationSpinner.setSelection(1);
        }
    }

    /**
     * Fills transmissions for the chosen modification, using the same restore and single-entry
     * rule as populateModifications.
     */
    private void populateTransmissions(final AutoMark.Modification modification) {
        transmissionAdapter.clear();
        for (final AutoMark.Transmission transmission : modification.transmissionList) {
            transmissionAdapter.add(transmission.name);
        }
        transmissionAdapter.notifyDataSetChanged();
        transmissionSpinner.setSelection(0);
        transmissionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > -1) {
                    autoItem.setTransmission(transmissionAdapter.getItem(i));
                    resetIfTransmissionChanged(false);
                    populateFuels(modification.transmissionList.get(i));
                } else resetFuelSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                resetFuelSpinner();
            }
        });
        int selected = transmissionAdapter.getPosition(autoItem.getTransmission());
        if (selected != -1) transmissionSpinner.setSelection(selected + 1);
        else if (transmissionAdapter.getCount() > 0 && transmissionAdapter.getCount() < 2) {
            transmissionSpinner.setSelection(1);
        }
        showViewWithAnimation(transmissionSpinner);
    }

    /**
     * Fills fuels for the chosen transmission with the same restore and single-entry rule.
     */
    private void populateFuels(final AutoMark.Transmission transmission) {
        fuelAdapter.clear();
        for (final AutoMark.Fuel fuel : transmission.fuelList) {
            fuelAdapter.add(fuel.name);
        }
        fuelAdapter.notifyDataSetChanged();
        fuelSpinner.setSelection(0);
        fuelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > -1) {
                    autoItem.setFuel(fuelAdapter.getItem(i));
                    resetIfFuelChanged(false);
                    populateCarbodies(transmission.fuelList.get(i));
                } else resetCarbodySpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                resetCarbodySpinner();
            }
        });
        int selected = fuelAdapter.getPosition(autoItem.getFuel());
        if (selected != -1) fuelSpinner.setSelection(selected + 1);
        else if (fuelAdapter.getCount() > 0 && fuelAdapter.getCount() < 2) {
            fuelSpinner.setSelection(1);
        }
        showViewWithAnimation(fuelSpinner);
    }

    /**
     * Fills body types for the chosen fuel with the same restore and single-entry rule.
     */
    private void populateCarbodies(final AutoMark.Fuel fuel) {
        carbodyAdapter.clear();
        for (final AutoMark.Carbody carbody : fuel.carBodyList) {
            carbodyAdapter.add(carbody.name);
        }
        carbodyAdapter.notifyDataSetChanged();
        carbodySpinner.setSelection(0);
        carbodySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > -1) {
                    autoItem.setCarbody(carbodyAdapter.getItem(i));
                    resetIfCarbodyChanged(false);
                    populatePowers(fuel.carBodyList.get(i));
                } else resetPowerSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                resetPowerSpinner();
            }
        });
        int selected = carbodyAdapter.getPosition(autoItem.getCarbody());
        if (selected != -1) carbodySpinner.setSelection(selected + 1);
        else if (carbodyAdapter.getCount() > 0 && carbodyAdapter.getCount() < 2) {
            carbodySpinner.setSelection(1);
        }
        showViewWithAnimation(carbodySpinner);
    }

    /**
     * Picks one of two input modes: a power spinner when the body has power entries, or the free
     * engine field when its list is empty. isPowerSpinnerVisible later reads the mode from the
     * spinner's visibility.
     */
    private void populatePowers(final AutoMark.Carbody carbody) {
        powerAdapter.clear();
        for (final AutoMark.Power power : carbody.powerList) {
            powerAdapter.add(power.name);
        }
        powerAdapter.notifyDataSetChanged();
        powerSpinner.setSelection(0);
        if (powerAdapter.getCount() > 0) {
            engineLayout.setVisibility(View.GONE);
            powerSpinner.setVisibility(View.VISIBLE);
            powerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i > -1) {
                        // Stores the power, then clears the price if the power differs from the
                        // snapshot. The price field is filled from autoItem or, when that is
                        // empty, from the chosen power's list price, with "0" counted as no price;
                        // this setText runs the price watcher, which formats the value.
                        autoItem.setPower(powerAdapter.getItem(i));
                        showOptionalBlock();
                        resetIfPowerChanged(false);
                        String autoItemPrice = autoItem.getPrice();
                        if (StringUtils.isEmpty(autoItemPrice)) autoItemPrice = carbody.powerList.get(i).price;
                        if (StringUtils.isEmpty(autoItemPrice) || autoItemPrice.equals("0"))
                            priceEdit.setText("");
                        else
                            priceEdit.setText(autoItemPrice);
                        if (powerError) {
                            powerError = false;
                            powerSpinner.setError(null);
                        }
                    }
                    // Runs for every selection, the empty one included, so the button look follows
                    // the spinner.
                    updateContinueButton();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            int selected = powerAdapter.getPosition(autoItem.getPower());
            if (selected != -1) powerSpinner.setSelection(selected + 1);
            else if (powerAdapter.getCount() > 0 && powerAdapter.getCount() < 2) {
                powerSpinner.setSelection(1);
            }
        } else {
            // In text mode the engine and price fields are emptied only when the mark or model
            // differs from the snapshot; otherwise the values restored in setupViews stay.
            if (!autoItem.getMark().equals(originalItem.getMark()) || !autoItem.getModel().equals(originalItem.getModel())) {
                engineEdit.setText("");
                priceEdit.setText("");
            }
            powerSpinner.setVisibility(View.GONE);
            engineLayout.setVisibility(View.VISIBLE);
            showOptionalBlock();
        }
        showViewWithAnimation(powerBlock);
    }

    /**
     * Reveals the block with an enter animation only when it is GONE, the state resetPowerSpinner
     * leaves it in.
     */
    private void showOptionalBlock() {
        if (optionalBlock.getVisibility() == View.GONE) {
            optionalBlock.setVisibility(View.VISIBLE);
            optionalBlock.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_animation_enter));
        }
    }

    /**
     * Writes the normalized price, the engine size (text mode only) and the mileage into autoItem,
     * then saves storage, so the latest input is kept whenever the screen pauses, even without
     * pressing continue.
     */
    @Override
    protected void onPause() {
        super.onPause();
        autoItem.setPrice(textOf(priceEdit));
        savePower();
        autoItem.setMilleage(textOf(mileageEdit));
        storage.save();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The activity handles this change itself, so the widths are read again from dimension
        // resources, which may resolve to other values under the new configuration.
        insuranceBlock.getLayoutParams().width = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.InsuranceBlockWidth);
        continueButton.getLayoutParams().width = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.YellowBtnWidth);
    }

    /**
     * Takes autoItem from storage again and clears mark, year and every spinner below, plus price
     * and engine; originalItem is not rebuilt, so comparisons still use the onCreate snapshot.
     */
    public void onEvent(AutoChangedEvent autoChangedEvent) {
        autoItem = storage.getKaskoInfo().getAutoItem();
        markSpinner.setSelection(0);
        resetModelSpinner();
        priceEdit.setText("");
        engineEdit.setText("");
        yearSpinner.setSelection(0);
    }

    public void updateContinueButton() {
        // Only switches the button background. Since && binds tighter than ||, the inactive look
        // applies when the engine field is empty in text mode, no power is chosen in spinner mode,
        // or price, stored year or mileage is empty. The click handler still runs the full
        // validation.
        if (engineEdit.getText().length() == 0 && !isPowerSpinnerVisible() || powerSpinner.getSelectedItemPosition() < 1 && isPowerSpinnerVisible() || StringUtils.isEmpty(priceEdit.getText().toString()) || StringUtils.isEmpty(autoItem.getYear()) || StringUtils.isEmpty(mileageEdit.getText().toString())) {
            continueButton.setBackgroundResource(R.drawable.my_fines_no_pay_button);
        } else continueButton.setBackgroundResource(R.drawable.selector_yellow_contest_btn);
    }

    public boolean isPowerSpinnerVisible() {
        // populatePowers sets this visibility, which makes it the test for spinner mode versus
        // text mode.
        return powerSpinner.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on one field moves to the other field when that field is empty (for price, also
        // when it starts with "0"); otherwise it submits. Returning false leaves the event
        // unconsumed.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            switch (v.getId()) {
                case R.id.etMilliAge:
                    if (StringUtils.isEmpty(priceEdit.getText().toString()) || priceEdit.getText().toString().startsWith("0"))
                        KeyboardUtils.showKeyboard(getApplicationContext(), priceEdit);
                    else
                        continueButton.performClick();
                    break;
                case R.id.etPrice:
                    if (StringUtils.isEmpty(mileageEdit.getText().toString()))
                        KeyboardUtils.showKeyboard(getApplicationContext(), mileageEdit);
                    else
                        continueButton.performClick();
                    break;
            }
        }
        return false;
    }

    /**
     * Resets the error state, leaves only the loading view visible and fetches marks on a new
     * thread; every UI change is posted back with runOnUiThread.
     */
    public void loadMarks() {
        errorState = -1;

        errorView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    marks = KaskoRest.getMarks(getApplicationContext());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (marks == null || marks.size() == 0) {
                                marksLoaded = false;
                                showLoadError();
                            } else {
                                marksLoaded = true;
                                populateMarkSpinner();
                                // Content is shown here only when no modification is stored.
                                // Otherwise it relies on the model listener, reached through the
                                // restored mark, year and model, to call showContentView or
                                // showLoadError when its request ends.
                                if (StringUtils.isEmpty(autoItem.getModification()))
                                    showContentView();
                            }
                        }
                    });
                } catch (HttpHelper.RequestException resourceException) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoadError();
                        }
                    });
                }
            }
        }).start();
    }

    public void showLoadError() {
        // Records the error kind so setupViews can show it again, chosen by ImageUtils.isOnline: 0
        // with a network, 1 without.
        if (ImageUtils.isOnline(getApplicationContext())) {
            errorState = 0;
            showGenericError();
        } else {
            errorState = 1;
            showNoNetworkError();
        }
    }

    private void showNoNetworkError() {
        errorTitle.setText(R.string.NetworkMistakeTitleNet);
        errorDescription.setText(R.string.NetworkMistakeDescNet);
        showErrorView();
    }

    private void showGenericError() {
        errorTitle.setText(R.string.NetworkMistakeTitle);
        errorDescription.setText(R.string.NetworkMistakeDescCommon);
        showErrorView();
    }

    private void showErrorView() {
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        // Retry depends on what failed. With marks loaded, it reselects the current model by way
        // of position 0, because setting the same position again would not notify the listener;
        // the listener then sends a new model request. Otherwise it reloads marks.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (marksLoaded) {
                    int selection = modelSpinner.getSelectedItemPosition();
                    modelSpinner.setSelection(0);
                    modelSpinner.setSelection(selection);
                    errorView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                }
                else
                    loadMarks();
            }
        });
    }

    /**
     * Shows only the content view; called after successful loads and when the model choice is
     * cleared.
     */
    public void showContentView() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    private void populateMarkSpinner() {
        List<String> markNames = new ArrayList<String>();
        for (AutoMark mark : marks) {
            markNames.add(mark.name);
        }
        // Appends names in marks order, so adapter index i corresponds to marks.get(i) in
        // populateYears. Restoring the stored mark below starts the chain of restored selections
        // through the listeners.
        markAdapter.addAll(markNames);
        markSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > -1) {
                    autoItem.setMark(markAdapter.getItem(i));
                    populateYears(i);
                } else resetYearSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                resetYearSpinner();
            }
        });
        int selected = markAdapter.getPosition(autoItem.getMark());
        if (selected != -1)
            markSpinner.setSelection(selected + 1);
    }
}
