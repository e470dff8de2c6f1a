package main.java.org.fenromex.ui;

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

import java.util.List;

import org.fenromex.ui.activity.fines.RequestFinesActivity;
import main.java.org.fenromex.data.items.MyFinesCar;
import org.fenromex.data.items.koap.Region;

import common.AnalyticsTracker;
import common.DialogFragmentFirstInputTutorial;
import app.core.KeyboardUtils;
import common.RegionRepository;
import app.core.StringUtils;

import org.fenromex.R;

/**
 * Form for adding a car to a fines request: STS number, plate number and region. Submitting either
 * moves on to the driver form on first input or requests fines directly.
 */
public class ActivityFinesRequestAuto extends RequestFinesActivity implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {

	boolean isFirstInput = false;

	boolean fromWelcome = false;

    String driverId = "";

    String source = "Проверка штрафов";

	EditText stsNumberField;

    TextView textSizeView;

	EditText carNumberField;

	EditText regionField;

    TextInputLayout stsInputLayout;

    TextView regNumberView;

    TextView carNumberProblemView;

    Button checkButton;

    View stsQuestionIcon;

    ScrollView hinterScroll;

    ImageView stsHintIcon;

    View payByOrderLayout;

    TextView paidByOrderView;

    boolean scroll = true;

    @Override
    public void onClick(View p1)
    {
        switch (p1.getId())
        {
            // Both buttons are wired through the click handlers bound in
            // ActivityFinesRequestAuto_.
            case R.id.btnCheck:
                validateAndSubmit();
                break;
            // On first input, skip still opens the driver form, with a null car. Otherwise it just
            // closes this screen.
            case R.id.btnSkip:
                if (isFirstInput) {
                    ActivityFinesRequestDriver_.intentBuilder(this).setFirstInput(true).setFromWelcome(fromWelcome).setFrom(source).setCar(null).start();
                    AnalyticsTracker.trackFormSkipped("Штрафы на автомобиль/");
                } else {
                    finish();
                }
                break;
            // Both STS icons open the same tutorial.
            case R.id.ivStsQuestion:
            case R.id.ivStsHint:
                showStsTutorial();
                break;
            case R.id.tvPaidByOrder:
                ActivityFineByOrder_.createBuilder(this).setFromForm(1).start();
                break;
        }
    }

    /**
     * Runs after all view fields are bound, because it uses them directly.
     */
    void setUpViews()
    {
        fromWelcomeScreen = fromWelcome;
        setupToolbar(getString(R.string.my_fines_form_request_auto_request));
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
                // Spaces are removed before counting, so "12 34" counts as 4 toward the
                // 10-character limit.
                final String stsNumberText = stsNumberField.getText().toString().trim().replace(" ", "");
                textSizeView.setText(getString(R.string.my_fines_form_text_size_text, stsNumberText.length(), 10));
                if (withStsError)
                    resetStsHint();
                // The text size is applied only while the field has text.
                if (s.length() > 0)
                    stsNumberField.setTextSize(getResources().getInteger(R.integer.FinesRequestDocumentTextSizeInt));
                // Over 10 characters turns the counter red at once. At 10 or fewer any such mark
                // is cleared while typing.
                if (stsNumberText.length() > 10)
                    showStsTooLong();
                else
                    clearStsError();
            }
        });
        carNumberField.addTextChangedListener(this);
        regionField.addTextChangedListener(this);
        regionField.setOnFocusChangeListener(this);
        carNumberField.setOnFocusChangeListener(this);

        // Outside first input there is nothing to skip, so the skip button and its divider are
        // hidden.
        if (!isFirstInput)
        {
            checkButton.setText(R.string.my_fines_form_check_fines);
            findViewById(R.id.btnSkip).setVisibility(View.GONE);
            findViewById(R.id.dividerBtnView).setVisibility(View.GONE);
        }
        stsNumberField.setOnFocusChangeListener(this);
        AnalyticsTracker.trackFormShown("Штрафы на автомобиль/", source);
        if (isFirstInput)
        {

        }
        payByOrderLayout.setVisibility(View.GONE);
    }

    private boolean carFocusMoved;
    private boolean regionFocusMoved;

    boolean withStsError = false;

    private boolean analyticsSent = false;

    // Reports the start of input only once per screen
    private void trackScreen() {
        if (!analyticsSent) {
            AnalyticsTracker.trackFormInputStarted("Штрафы на автомобиль/", source);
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
     * One watcher serves both the plate and region fields, so it branches on which field has
     * focus.
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        trackScreen();
        if (carNumberField.isFocused())
        {
            // Typing in the plate clears statuses 2 and 4. Status 4 also covers an empty region,
            // so that message goes too until the next submit.
            if (carNumberStatus == 2 || carNumberStatus == 4)
                clearCarNumberError();
            // Focus moves to the region after 6 characters, only once per screen, so later edits
            // of the plate are not interrupted.
            if (s.length() ==  6 && !carFocusMoved) {
                regionField.requestFocus();
                carFocusMoved = true;
            }
        }
        else if (regionField.isFocused())
        {
            if (carNumberStatus == 3)
                clearCarNumberError();
            // At 3 region characters focus moves to STS, once, and only if STS is still empty.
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
        // The tag check stops repeated taps from stacking several tutorial dialogs.
        if (getSupportFragmentManager().findFragmentByTag(FragmentDialogFirstInputTutorial) == null) {
            final DialogFragmentFirstInputTutorial tutorialFragment = new DialogFragmentFirstInputTutorial();
            final Bundle bundle = new Bundle();
            bundle.putInt("tutorial_type", 1);
            tutorialFragment.setArguments(bundle);
            tutorialFragment.show(getSupportFragmentManager(), FragmentDialogFirstInputTutorial);
        }
    }

    /**
     * The STS number must be exactly 10 characters.
     */
    private boolean isStsValid()
    {
        final String stsNumber = KeyboardUtils.getText(stsNumberField);
        return stsNumber.length() == 10;
    }

    public void setStsHintState(final boolean state) {
        // Any exception from the hint style change is ignored, so styling cannot break input
        // handling.
        try {
            stsInputLayout.setHintTextAppearance(state ? R.style.TextInputLayoutHintText : R.style.TextInputLayoutHintTextRed);
        }
        catch (Exception ignored) {
        }
    }

    private void showStsError() {
        withStsError = true;
        stsInputLayout.setError(getString(R.string.my_fines_form_request_auto_mistake));
        setStsHintState(false);
    }

    /**
     * A single-space error puts the layout in error state without showing a message. The red
     * counter carries the meaning.
     */
    private void showStsTooLong() {
        stsInputLayout.setError(" ");
        textSizeView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.my_fines_red));
        setStsHintState(false);
    }

    private void clearStsError()
    {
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
     * Last shown plate status, using the codes of checkCarNumber. It is saved and restored with
     * the instance state.
     */
    int carNumberStatus = 1;

    // 1 - ok, 2 - number empty, 3 - region empty, 4 - both empty
    private int checkCarNumber()
    {
        boolean carNumberTest = StringUtils.isEmpty(KeyboardUtils.getText(carNumberField));
        boolean regionTest = StringUtils.isEmpty(KeyboardUtils.getText(regionField));
        // Example: plate "A123BC" with an empty region gives 3.
        return (carNumberTest && regionTest) ? 4 : carNumberTest ? 2 : regionTest ? 3 : 1;
    }

    private void showCarNumberError(final int carNumberStatus)
    {
        // Stored so that typing or a focus change can later clear or recolour this error.
        this.carNumberStatus = carNumberStatus;
        regNumberView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.my_fines_red));
        switch (carNumberStatus) {
            // Any unknown status falls back to the plate-empty message.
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
        carNumberStatus = 1;
        regNumberView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.accent));
        carNumberProblemView.setVisibility(View.GONE);
    }

    private void validateAndSubmit()
    {
        final int carNumberStatus = checkCarNumber();
        final boolean isSTSOK = isStsValid();
        if (isSTSOK && carNumberStatus == 1) {
            AnalyticsTracker.trackFormSubmitted("Штрафы на автомобиль/", source);
            MyFinesCar car = new MyFinesCar("", KeyboardUtils.getText(carNumberField), KeyboardUtils.getText(regionField), KeyboardUtils.getText(stsNumberField));
			if (isFirstInput)
			{
				ActivityFinesRequestDriver_.intentBuilder(this).setFirstInput(true).setFromWelcome(fromWelcome).setFrom(source).setCar(car).start();
			}
			else
			{
				requestFines(false, driverId, car);
			}
			// Runs only after a successful submit and only reports analytics. It never blocks the
			// request.
			checkRegionConsistency();
        }
        else
        {
            // Both errors can show at once, but only one problem event is sent.
            if (!isSTSOK)
                showStsError();
            if (carNumberStatus != 1)
                showCarNumberError(carNumberStatus);
            String eventInfo = "Неизвестно";
            int length = KeyboardUtils.getText(stsNumberField).length();
            // STS length is checked first, so a bad STS hides an empty plate or region from
            // analytics. With a 10-character STS and both fields filled, the event stays
            // "Неизвестно".
            if (length == 0)
                eventInfo = "СТС - Пустой ввод";
            else if (length < 10)
                eventInfo = "СТС - Меньше 10 символов";
            else if (length > 10)
                eventInfo = "СТС - Больше 10 символов";
            else if (KeyboardUtils.getText(carNumberField).length() == 0)
                eventInfo = "Номер - Пустой ввод";
            else if (KeyboardUtils.getText(regionField).length() == 0)
                eventInfo = "Регион - Пустой ввод";
            AnalyticsTracker.trackFormProblem(eventInfo);
        }
    }

    // Reports when the region prefix of the STS number does not match the entered region
    private void checkRegionConsistency()
    {
        List<Region> regions;
        final String regionNumber = KeyboardUtils.getText(regionField);
        // A one-digit region is reported on its own and skips the STS comparison.
        if (regionNumber.length() == 1) {
            AnalyticsTracker.trackFormProblem("Регион - одна цифра");
            return;
        }
		else try
		{
			final String stsNumber = KeyboardUtils.getText(stsNumberField);
			// At least two characters are needed for the two-character prefix taken below.
			if (stsNumber.length() > 1)
			{
                // These two fixed STS values get their own event and skip the region comparison.
                if (stsNumber.equals("77\u0410\u0410222666"))
                {
                    AnalyticsTracker.trackFormProblem("СТС - взят из примера");
                    return;
                }
                if (stsNumber.equals("78\u041e\u0422757744"))
                {
                    AnalyticsTracker.trackFormProblem("СТС - взят из примера");
                    return;
                }
				final String stsstart = stsNumber.substring(0, 2);
				// The region code only has to end with the STS prefix: region "177" matches an STS
				// starting "77".
				final boolean regionSTSOK = regionNumber.endsWith(stsstart);
				if (!regionSTSOK)
				{
					// On a mismatch, the check looks for another code of the same named region
					// that ends with the prefix. For example, region "750" with prefix "50" passes
					// if a code with the same name ends in "50".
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
					// A code absent from the repository is reported as not found, not as a
					// mismatch.
					if (StringUtils.isEmpty(regionName))
					{
						AnalyticsTracker.trackFormProblem("Регион - не найден");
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
                        AnalyticsTracker.trackFormProblem("СТС не соответствует региону");
                    }
                }
			}
        } catch (Exception ex)
		{
            AnalyticsTracker.trackFormProblem("Регион - ошибка при разборе");
        }
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        switch (view.getId())
        {
            // Plate and region fields colour the label by the stored status, both on gaining and
            // on losing focus.
            case R.id.carID:
            case R.id.regionID:
                if (carNumberStatus == 1)
                    regNumberView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.accent));
                else
                    regNumberView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.my_fines_red));
                break;
            case R.id.certificateID:
                if (b)
                    regNumberView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.my_secondary_text_default_material_light));
                // The question icon hides only when the STS field loses focus while empty.
                stsQuestionIcon.setVisibility(!b && stsNumberField.getText().length() <= 0 ? View.GONE : View.VISIBLE);
        }
    }
}
