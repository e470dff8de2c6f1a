/*
 * Drives the car form of the fines check: the user types an STS number, a plate and a region, each
 * edit updates the error markers and the length counter, and the check button validates all three
 * fields. If they pass, the car goes on to the driver form on first input, or to that car's fines
 * list otherwise. The text watchers keep carNumberStatus and withStsError in step with what is
 * shown, and focus jumps forward once when a plate reaches 6 characters or a region reaches 3.
 * After a successful submit, checkRegionConsistency only reports analytics and never blocks the
 * request. Static helpers build the launch intent, open the fines list or the multi-check, and act
 * on a given instance's views.
 */
package main.java.org.fenromex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.textfield.TextInputLayout;
import androidx.core.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.uxcam.UXCam;

import java.util.Arrays;
import org.fenromex.data.MyFinesUserData;
import java.util.List;

import org.fenromex.ui.activity.fines.RequestFinesActivity;
import org.fenromex.data.items.doc_info.DocInfoAdv;
import org.fenromex.data.items.koap.Region;

import app.core.ArticleStorage;
import app.core.CloseScreenEvent;
import app.core.FinesRequestCarBinding;
import org.fenromex.ui.dialogs.BottomDialogDocHint;
import common.EditTextUtils;
import app.core.RegionRepository;
import app.core.StringUtils;
import de.greenrobot.event.EventBus;

import org.fenromex.data.extra.ExtraAutoFinesRequest;
import org.fenromex.data.extra.ExtraDriverFinesRequest;
import org.fenromex.data.extra.ExtraFineCarInfo;
import org.fenromex.data.extra.ExtraFineDocInfo;
import org.fenromex.ui.activity.fines.ActivityFineByOrder;
import org.fenromex.ui.activity.fines.ActivityFinesRequestDriver;
import org.fenromex.ui.activity.fines.MultiCheckActivity;
import org.fenromex.ui.activity.fines.MyFinesCarListActivity2;

import org.fenromex.R;

/**
 * Acts as the watcher, click and focus listener itself, so one set of handlers serves the plate
 * and region fields. The view fields are assigned by ActivityFinesRequestAuto_ before setUpViews
 * runs.
 */
public class ActivityFinesRequestAuto extends RequestFinesActivity implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * True during first-time onboarding. The check button keeps its layout text, Skip stays
	 * visible, and a valid car goes on to the driver form instead of the fines list.
	 */
	boolean isFirstInput = false;

	/**
	 * Read from the intent extra. It decides whether onBackAction closes the screen or returns to
	 * main and whether the task stack is used, and it is passed on to the driver form.
	 */
	boolean fromWelcome = false;

    /**
     * Passed to openCarList on submit outside first input. It stays empty unless the launch intent
     * carries one.
     */
    String driverId = "";

    /**
     * Analytics source label, overwritten by the "from" extra when that extra is present. It is
     * sent with the form events and passed on to the driver form.
     */
    String source = "Проверка штрафов";

    /**
     * When non-null, setUpViews prefills the plate and region fields from it.
     */
    DocInfoAdv myFinesDoc;

	public EditText stsNumberField;

    TextView textSizeView;

	public EditText carNumberField;

	public EditText regionField;

    public TextInputLayout stsInputLayout;

    TextView regNumberView;

    TextView carNumberProblemView;

    Button checkButton;

    View stsQuestionIcon;

    ScrollView hinterScroll;

    ImageView stsHintIcon;

    View payByOrderLayout;

    TextView paidByOrderView;

    boolean scroll = true;

    /** The form's views; ActivityFinesRequestAuto_ sets its root as the content view. */
    public FinesRequestCarBinding binding;

    /**
     * The base class needs the form's views while its onCreate runs, so the layout is inflated
     * before it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        binding = FinesRequestCarBinding.inflate(getLayoutInflater());
        mainRequestLayout = binding.mainRequestLayout;
        layoutKeyboard = binding.layoutKey.layoutKeyboard;
        loadingOfferLayout = binding.loadingLayout.loadingOfferLayout;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackAction() {
        closeOrReturnToMain(fromWelcome);
    }

    // The car form types with the system keyboard, so there are no panel keys to switch.
    @Override
    public void loadCarDocs() {
    }

    @Override
    public void loadDriverDocs() {
    }

    @Override
    protected void showCarForm() {
    }

    @Override
    protected void showDriverForm() {
    }

    /** Whether the plate or region currently shows an error. */
    public boolean getNumberFail() {
        // Only status 1 counts as no error, so a set or restored status of 2, 3 or 4 returns true.
        return carNumberStatus != 1;
    }

    /** The intent of the car form for the given request. */
    public static Intent createIntent(Context context, ExtraAutoFinesRequest extra) {
        // A saved car is changed in its change form, which reads the car's position among the documents;
        // a caller that names the car by its index (a fines list, the OSAGO date card) has it mapped there.
        if (extra.getChangeDoc() || extra.getFromOsago())
            return ActivityChangeAuto_.intentBuilder(context).withPosition(extra.getFromFinesList() || extra.getFromOsago()
                    ? Arrays.asList(MyFinesUserData.getCarIndexes(context)).indexOf(String.valueOf(extra.getPosition())) : extra.getPosition())
                    .osagoMode(extra.getFromOsago() || extra.getFocusField() == 2).get();
        // Reached only when neither changeDoc nor fromOsago is set. Of the request, only the
        // values written below reach the new-car form.
        final Intent intent = new Intent(context, ActivityFinesRequestAuto_.class);
        intent.putExtra("isFirstInput", extra.getFirstInput());
        intent.putExtra("fromWelcome", extra.getFromWelcome());
        // Absent values leave the form's defaults in place.
        if (extra.getDriverId() != null)
            intent.putExtra("driverId", extra.getDriverId());
        if (extra.getFrom() != null)
            intent.putExtra("from", extra.getFrom());
        // The car of a policy, whose plate the form takes.
        intent.putExtra("myFinesDoc", extra.getMyFinesDoc());
        return intent;
    }

    public static void start(Context context, ExtraAutoFinesRequest extra) {
        context.startActivity(createIntent(context, extra));
    }

    /**
     * Same as start.
     */
    public static void launch(Context context, ExtraAutoFinesRequest extra) {
        start(context, extra);
    }

    /** Opens the check of all documents at once. */
    public static void openMultiCheck(Activity activity) {
        MultiCheckActivity.Launcher.start(activity, new ExtraFineDocInfo());
    }

    /**
     * Opens the fines of the saved car at index; closeOnFinish also closes the screens that wait
     * for CloseScreenEvent.
     */
    public static void openCarList(Activity activity, DocInfoAdv car, int index, boolean closeOnFinish) {
        // The car info carries the index with the car's id, region id and number; the other
        // arguments are fixed at false, -1 and null.
        activity.startActivity(MyFinesCarListActivity2.Launcher.createIntent(activity,
                new ExtraFineCarInfo(index, car.getCarId(), car.getRegionId(), car.getNumber(), false, -1, null),
                new ExtraFineDocInfo()));
        // The close event is posted after the list screen has been started, so subscribers close
        // with the new screen already requested.
        if (closeOnFinish)
            EventBus.getDefault().post(new CloseScreenEvent());
    }

    public static void openByChoice(Activity activity, boolean multiCheck, int index, DocInfoAdv car, boolean closeOnFinish) {
        // multiCheck takes precedence; index, car and closeOnFinish are then not used.
        if (multiCheck)
            openMultiCheck(activity);
        else
            openCarList(activity, car, index, closeOnFinish);
    }

    /** Shows the vehicle kind (car or motorbike icon) above the form. */
    public static void showCarIcon(ActivityFinesRequestAuto activity, int iconRes) {
        final ImageView icon = new ImageView(activity);
        icon.setImageResource(iconRes);
        // Any earlier icon is removed first, so repeated calls leave exactly one.
        activity.binding.layoutAutoIcon.removeAllViews();
        activity.binding.layoutAutoIcon.addView(icon);
    }

    public static void clearStsErrorStatic(ActivityFinesRequestAuto activity) {
        // Lets static callers reset the STS error, the counter colour and the hint style on an
        // instance.
        activity.clearStsError();
    }

    /** Clears the plate error; status is the callers' code for a plate without error. */
    public static void resetCarNumberStatic(ActivityFinesRequestAuto activity, int status) {
        activity.clearCarNumberError();
    }

    @Override
    public void onClick(View p1)
    {
        // Both STS icons open the same tutorial; ids not listed here are ignored.
        switch (p1.getId())
        {
            case R.id.btnCheck:
                validateAndSubmit();
                break;
            case R.id.btnSkip:
                // On first input, Skip moves to the driver form with no car and records the skip;
                // otherwise it just closes this form.
                if (isFirstInput) {
                    ActivityFinesRequestDriver.Companion.start(this, new ExtraDriverFinesRequest(true, fromWelcome, null, source));
                    ArticleStorage.reportSkipped("Штрафы на автомобиль/");
                } else {
                    finish();
                }
                break;
            case R.id.ivStsQuestion:
            case R.id.ivStsHint:
                showStsTutorial();
                break;
            case R.id.tvPaidByOrder:
                ActivityFineByOrder.start(this, 1, false);
                break;
        }
    }

    /**
     * Called by ActivityFinesRequestAuto_ once the views are bound, so every view field used here
     * must be non-null by then.
     */
    void setUpViews()
    {
        setUseTaskStack(fromWelcome);
        setupToolbarWithTitle(getString(R.string.my_fines_form_request_auto_request));
        UXCam.addTagWithProperties("Добавить авто");
        stsNumberField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                trackScreen();
                // Counts characters with spaces removed. For example, "12 34 567890" counts 10 and
                // passes, while "12345678901" counts 11 and turns the counter red.
                final String stsNumberText = stsNumberField.getText().toString().trim().replace(" ", "");
                textSizeView.setText(getString(R.string.my_fines_form_text_size_text, stsNumberText.length(), 10));
                // An error shown by a failed submit is cleared on the next edit.
                if (withStsError)
                    resetStsHint();
                if (s.length() > 0)
                    stsNumberField.setTextSize(getResources().getInteger(R.integer.FinesRequestDocumentTextSizeInt));
                // Up to 10 characters clears any error; above 10, the field shows a blank error
                // and a red counter.
                if (stsNumberText.length() > 10)
                    showStsTooLong();
                else
                    clearStsError();
            }
        });
        // The prefill happens before the watchers below are attached, so it neither reports the
        // start of input nor moves focus.
        if (myFinesDoc != null) {
            carNumberField.setText(myFinesDoc.getCarId());
            regionField.setText(myFinesDoc.getRegionId());
        }
        carNumberField.addTextChangedListener(this);
        regionField.addTextChangedListener(this);
        regionField.setOnFocusChangeListener(this);
        carNumberField.setOnFocusChangeListener(this);

        // Outside onboarding, the button reads as a fines check, and Skip is hidden together with
        // its divider.
        if (!isFirstInput)
        {
            checkButton.setText(R.string.my_fines_form_check_fines);
            findViewById(R.id.btnSkip).setVisibility(View.GONE);
            findViewById(R.id.dividerBtnView).setVisibility(View.GONE);
        }
        stsNumberField.setOnFocusChangeListener(this);
        ArticleStorage.reportFormShown("Штрафы на автомобиль/", source);
        if (isFirstInput)
        {

        }
        // The pay-by-order block is hidden here in every case.
        payByOrderLayout.setVisibility(View.GONE);
    }

    /**
     * Each automatic focus jump happens at most once per screen, even if the user comes back and
     * retypes.
     */
    private boolean carFocusMoved;
    private boolean regionFocusMoved;

    /**
     * Set when a submit finds a bad STS number; saved across recreation.
     */
    boolean withStsError = false;

    private boolean analyticsSent = false;

    // Reports the start of input only once per screen
    private void trackScreen() {
        if (!analyticsSent) {
            ArticleStorage.reportInputStarted("Штрафы на автомобиль/", source);
            analyticsSent = true;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Shared by the plate and region fields. The field that changed is inferred from focus, so a
     * change to an unfocused field clears no error and moves no focus.
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        trackScreen();
        if (carNumberField.isFocused())
        {
            // Typing in the plate clears the errors that concern the plate (2 and 4); a
            // region-only error (3) stays.
            if (carNumberStatus == 2 || carNumberStatus == 4)
                clearCarNumberError();
            // Focus moves on when the plate length hits exactly 6, and only the first time.
            if (s.length() ==  6 && !carFocusMoved) {
                regionField.requestFocus();
                carFocusMoved = true;
            }
        }
        else if (regionField.isFocused())
        {
            // Region typing clears only the region-only error, so status 4 stays until the plate
            // is edited.
            if (carNumberStatus == 3)
                clearCarNumberError();
            // At 3 characters, focus goes to STS only if that field is still empty. Otherwise the
            // flag stays unset, so a later 3-character entry can still jump.
            if (s.length() == 3 && !regionFocusMoved) {
                if (StringUtils.isEmpty(stsNumberField.getText().toString())) {
                    stsNumberField.requestFocus();
                    regionFocusMoved = true;
                }
            }
        }
    }

    private void showStsTutorial()
    {
        final String FragmentDialogFirstInputTutorial = "DialogFragmentFirstInputTutorial";
        // The tag lookup stops a repeated tap from stacking a second copy of the dialog.
        if (getSupportFragmentManager().findFragmentByTag(FragmentDialogFirstInputTutorial) == null) {
            final BottomDialogDocHint tutorialFragment = new BottomDialogDocHint();
            final Bundle bundle = new Bundle();
            bundle.putInt("TutorialType", 1);
            tutorialFragment.setArguments(bundle);
            tutorialFragment.show(getSupportFragmentManager(), FragmentDialogFirstInputTutorial);
        }
    }

    private boolean isStsValid()
    {
        final String stsNumber = EditTextUtils.getText(stsNumberField);
        // Only the length is checked, so any 10 characters pass.
        return stsNumber.length() == 10;
    }

    public void setStsHintState(final boolean state) {
        // Any exception from applying the style is swallowed, which leaves the previous hint style
        // in place.
        try {
            // true selects the normal hint style, false the red one.
            stsInputLayout.setHintTextAppearance(state ? R.style.TextInputLayoutHintText : R.style.TextInputLayoutHintTextRed);
        }
        catch (Exception ignored) {
        }
    }

    private void showStsError() {
        // Marks the error so that the next STS edit clears it through resetStsHint.
        withStsError = true;
        stsInputLayout.setError(getString(R.string.my_fines_form_request_auto_mistake));
        setStsHintState(false);
    }

    private void showStsTooLong() {
        // A one-space error puts the layout into its error state with no visible message; the red
        // counter carries the warning.
        stsInputLayout.setError(" ");
        textSizeView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.my_fines_red));
        setStsHintState(false);
    }

    private void clearStsError()
    {
        // An empty string hides the error.
        stsInputLayout.setError("");
        textSizeView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.my_secondary_text_default_material_light));
        setStsHintState(true);
    }

    private void resetStsHint()
    {
        setStsHintState(true);
        stsInputLayout.setError("");
    }

    /**
     * Holds the code of the plate/region error currently shown, using checkCarNumber's codes; 1
     * means no error. Saved across recreation.
     */
    int carNumberStatus = 1;

    // 1 - ok, 2 - number empty, 3 - region empty, 4 - both empty
    private int checkCarNumber()
    {
        boolean carNumberTest = StringUtils.isEmpty(EditTextUtils.getText(carNumberField));
        boolean regionTest = StringUtils.isEmpty(EditTextUtils.getText(regionField));
        // For example, an empty plate with a filled region gives 2, and both fields empty gives 4.
        return (carNumberTest && regionTest) ? 4 : carNumberTest ? 2 : regionTest ? 3 : 1;
    }

    private void showCarNumberError(final int carNumberStatus)
    {
        // Storing the code lets the watchers later clear only the matching error.
        this.carNumberStatus = carNumberStatus;
        regNumberView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.my_fines_red));
        switch (carNumberStatus) {
            // Any code other than 3 or 4 falls to the plate message.
            case 2:
            default:
                carNumberProblemView.setText(R.string.my_fines_form_car_id_number_error);
                break;
            case 3:
                carNumberProblemView.setText(R.string.my_fines_form_car_id_region_error);
                break;
            case 4:
                carNumberProblemView.setText(R.string.my_fines_form_car_id_number_region_error);
                break;
        }
        carNumberProblemView.setVisibility(View.VISIBLE);
    }

    private void clearCarNumberError()
    {
        // Resetting to 1 makes getNumberFail false and keeps the label accent-coloured on later
        // focus changes.
        carNumberStatus = 1;
        regNumberView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.accent));
        carNumberProblemView.setVisibility(View.GONE);
    }

    private void validateAndSubmit()
    {
        // Both checks run before any error is shown, so one tap marks every bad field.
        final int carNumberStatus = checkCarNumber();
        final boolean isSTSOK = isStsValid();
        if (isSTSOK && carNumberStatus == 1) {
            ArticleStorage.reportFillingFinished("Штрафы на автомобиль/", source, getCreateTime());
            // The new car is built from the current field text; the other constructor arguments
            // are fixed defaults.
            DocInfoAdv car = new DocInfoAdv(DocInfoAdv.DOC_STS_TYPE, EditTextUtils.getText(stsNumberField), "", EditTextUtils.getText(carNumberField), EditTextUtils.getText(regionField), "", true, DocInfoAdv.DEF_OSAGO_ADD_DATE, "");
			if (isFirstInput)
			{
				ActivityFinesRequestDriver.Companion.start(this, new ExtraDriverFinesRequest(true, fromWelcome, car, source));
			}
			else
			{
				openCarList(false, driverId, car);
			}
			// Runs after navigation has started and only reports, so it cannot stop the submit.
			checkRegionConsistency();
        }
        else
        {
            if (!isSTSOK)
                showStsError();
            if (carNumberStatus != 1)
                showCarNumberError(carNumberStatus);
            // Only the first matching case is reported, with STS length checked first. For
            // example, a 9-character STS with an empty plate reports the STS case.
            String eventInfo = "Неизвестно";
            int length = EditTextUtils.getText(stsNumberField).length();
            if (length == 0)
                eventInfo = "СТС - Пустой ввод";
            else if (length < 10)
                eventInfo = "СТС - Меньше 10 символов";
            else if (length > 10)
                eventInfo = "СТС - Больше 10 символов";
            else if (EditTextUtils.getText(carNumberField).length() == 0)
                eventInfo = "Номер - Пустой ввод";
            else if (EditTextUtils.getText(regionField).length() == 0)
                eventInfo = "Регион - Пустой ввод";
            ArticleStorage.reportInputError("Штрафы на автомобиль/", eventInfo);
        }
    }

    // Reports when the region prefix of the STS number does not match the entered region
    private void checkRegionConsistency()
    {
        List<Region> regions;
        final String regionNumber = EditTextUtils.getText(regionField);
        // A one-digit region is reported and skips the prefix check.
        if (regionNumber.length() == 1) {
            ArticleStorage.reportInputError("Штрафы на автомобиль/", "Регион - одна цифра");
            return;
        }
		else try
		{
			final String stsNumber = EditTextUtils.getText(stsNumberField);
			// At least two characters are needed for the two-character prefix taken below.
			if (stsNumber.length() > 1)
			{
                // Two fixed STS values are reported under their own label and end the check before
                // the prefix test.
                if (stsNumber.equals("77\u0410\u0410222666"))
                {
                    ArticleStorage.reportInputError("Штрафы на автомобиль/", "СТС - взят из примера");
                    return;
                }
                if (stsNumber.equals("78\u041e\u0422757744"))
                {
                    ArticleStorage.reportInputError("Штрафы на автомобиль/", "СТС - взят из примера");
                    return;
                }
				final String stsstart = stsNumber.substring(0, 2);
				// The region must end with the STS number's first two characters. For example,
				// region "177" with an STS starting "77" passes, while region "50" with the same
				// STS goes on to the lookup.
				final boolean regionSTSOK = regionNumber.endsWith(stsstart);
				if (!regionSTSOK)
				{
					// Looks up the name of the entered code, then accepts any code under that same
					// name that ends with the prefix. So if codes A and B share a name, entering A
					// with an STS that matches B still passes.
					regions = RegionRepository.getRegions();
					String regionName = "";
					for (int i = 0;i < regions.size() ;i++)
					{
						final Region region = regions.get(i);
						if (regionNumber.equals(region.code)) {
                            regionName = region.name;
                            break;
                        }
					}
					// An entered code missing from the region list is reported as not found.
					if (StringUtils.isEmpty(regionName))
					{
						ArticleStorage.reportInputError("Штрафы на автомобиль/", "Регион - не найден");
						return;
					}
					boolean SNumFound = false;
					for (int i = 0;i < regions.size();i ++)
					{
						final Region region = regions.get(i);
						if (regionName.equals(region.name) && region.code.endsWith(stsstart)) {
                            SNumFound = true;
                            break;
                        }
					}
					if (!SNumFound)
					{
                        ArticleStorage.reportInputError("Штрафы на автомобиль/", "СТС не соответствует региону");
                    }
                }
			}
        } catch (Exception ex)
		{
            // Any exception from parsing or the lookup is reported, not rethrown.
            ArticleStorage.reportInputError("Штрафы на автомобиль/", "Регион - ошибка при разборе");
        }
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        switch (view.getId())
        {
            case R.id.carID:
            case R.id.regionID:
                // For the plate and region fields, the label colour follows carNumberStatus on
                // both gaining and losing focus.
                if (carNumberStatus == 1)
                    regNumberView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.accent));
                else
                    regNumberView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.my_fines_red));
                break;
            case R.id.certificateID:
                // Focusing the STS field greys the label; the help icon hides only when the field
                // loses focus while empty.
                if (b)
                    regNumberView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.my_secondary_text_default_material_light));
                stsQuestionIcon.setVisibility(!b && stsNumberField.getText().length() <= 0 ? View.GONE : View.VISIBLE);
        }
    }
}
