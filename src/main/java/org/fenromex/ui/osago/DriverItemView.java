/*
 * An Android list item that shows and edits one insurance driver, inflating its own layout and
 * binding it to a Driver from the last saved calculation. Values flow in through bind, which fills
 * the fields, sets up listeners and shows any server error whose code matches this item, and flow
 * back out through saveToDriver. Compact mode hides the name, license-number and gender inputs, so
 * every later step checks the compact flag. The context field is set only in bind, so updateTitle,
 * afterTextChanged and validate need bind to have run first. The number field is shared with the
 * hosting activity to track which driver is selected and to match server error codes.
 */
package main.java.org.fenromex.ui.osago;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import org.fenromex.ui.views.TextInputEditTextWithIcon;
import org.fenromex.ui.views.TextInputLayoutSis;
import org.fenromex.ui.views.border.BorderLayoutIcon;
import main.java.org.fenromex.utils.osago.calculation.CalculationRequest;
import main.java.org.fenromex.utils.osago.calculation.Driver;
import main.java.org.fenromex.utils.osago.calculation.Man;
import main.java.org.fenromex.utils.osago.calculation.Owner;

import net.cachapa.expandablelayout.ExpandableLayout;

import common.Analytics;
import common.CalculationGenderFragment;
import common.DriverScanFragment;
import org.fenromex.utils.helper.OsagoHelper;
import org.fenromex.ui.activity.osago.ActivityOsagoCommon;
import app.core.ResourceUtils;
import app.core.StringUtils;

import org.fenromex.R;

public class DriverItemView extends LinearLayout implements TextWatcher, TextInputEditTextWithIcon.IconClickListener {

    /**
     * Driver being edited; bind sets it and saveToDriver writes the field values back into it.
     */
    public Driver driver;
    /**
     * Application context taken from the activity in bind; it stays null until then.
     */
    public Context context;
    public ActivityOsagoDriver activity;
    public TextInputEditTextWithIcon vuNumberField;
    public BorderLayoutIcon vuDateField;
    public View bioLayout;
    public TextInputLayoutSis surnameLayout;
    public EditText surnameEdit;
    public TextInputLayoutSis nameLayout;
    public EditText nameEdit;
    public TextInputLayoutSis middleNameLayout;
    public EditText middleNameEdit;
    public CalculationRequest request;
    public BorderLayoutIcon birthdayField;
    public BorderLayoutIcon expDateField;
    public TextView nameView;
    public TextView statusView;
    public View collapseLayout;
    public ImageView collapseIcon;
    public View removeLayout;
    public ExpandableLayout expandableLayout;
    public BorderLayoutIcon genderField;
    /**
     * Zero-based position of this driver in the list; the title shows number + 1, and server error
     * codes are this value plus a per-field base.
     */
    public int number;
    /**
     * When true, only the birthday and experience dates are edited, and the name EditTexts are
     * never looked up.
     */
    public boolean compact = false;
    /**
     * Server error code currently shown on this item, or 0 for none; hasError reads it and
     * resetError clears it.
     */
    public int errorCode = 0;
    /**
     * Because inflate is called with attachToRoot true, it returns this view itself, so itemView
     * lookups search the same tree as findViewById.
     */
    public View itemView;

    public DriverItemView(Context context) {
        super(context);
        initViews();
    }

    public DriverItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DriverItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Shows the numbered default title in compact mode, or when surname, name and middle name are
     * all empty, so a named driver keeps the name built by afterTextChanged.
     */
    private void setDefaultDriverName(boolean isCompact) {
        if (isCompact || StringUtils.isEmpty(surnameLayout.getText() + nameLayout.getText() + middleNameLayout.getText())) {
            updateTitle();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }


    /**
     * Rebuilds the header as the surname followed by initials, e.g. surname "Lee", name "Ann",
     * middle name "Kay" gives "Lee A.K.". With all three empty it falls back to the default driver
     * label. It is registered only in non-compact bind, which is where the three EditTexts are
     * looked up.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (!compact) {
            StringBuilder sb = new StringBuilder();
            String lastname = surnameEdit.getText().toString();
            if (!StringUtils.isEmpty(lastname)) {
                sb.append(lastname);
                sb.append(" ");
            }
            appendInitial(nameEdit, sb);
            appendInitial(middleNameEdit, sb);

            if (StringUtils.isEmpty(sb.toString())) {
                sb.append(context.getString(R.string.my_fines_default_driver_name));
            }

            nameView.setText(sb);
        }
    }

    /**
     * Checks each visible field through the activity, which takes the running result, this field's
     * result and the expanded state, so the first failing field can be recorded. The gender field
     * uses checkField, without that expanded flag. It then scrolls to the saved position and
     * colours the header red if any check failed or a server error is still set.
     */
    public boolean validate(ActivityOsagoCommon activity, NestedScrollView scrollView, boolean checkFocus) {
        boolean ok = true;
        boolean expanded = expandableLayout.isExpanded();

        boolean ok2 = birthdayField.validateValue();
        ok = activity.checkFieldAndRecord(birthdayField, ok, ok2, expanded, true);

        ok2 = expDateField.validateValue();
        ok = activity.checkFieldAndRecord(expDateField, ok, ok2, expanded, true);

        if (!compact) {
            ok2 = vuNumberField.validate(context.getString(R.string.OsagoOwnerVUMistake));
            ok = activity.checkFieldAndRecord(vuNumberField, ok, ok2, expanded, true);

            ok2 = surnameLayout.validate(context.getString(R.string.OsagoOwnerSurnameMistake));
            ok = activity.checkFieldAndRecord(surnameLayout, ok, ok2, expanded, true);

            ok2 = nameLayout.validate(context.getString(R.string.OsagoOwnerNameMistake));
            ok = activity.checkFieldAndRecord(nameLayout, ok, ok2, expanded, true);

            ok2 = middleNameLayout.validate(context.getString(R.string.OsagoOwnerMiddleNameMistake));
            ok = activity.checkFieldAndRecord(middleNameLayout, ok, ok2, expanded, true);

            ok2 = vuDateField.validateValue();
            ok = activity.checkFieldAndRecord(vuDateField, ok, ok2, expanded, true);

            ok2 = genderField.validateValue();
            ok = activity.checkField(genderField, ok, ok2);

        }

        activity.scrollToSavedPosition(ok, scrollView, checkFocus);
        nameView.setTextColor(ResourceUtils.getColor(getContext(), ok && !hasError() ? R.color.my_primary_text_default_material_light : R.color.errorColor));

        return ok;
    }

    /**
     * Also raises the activity's errorFix flag so the activity can tell that a server-reported
     * field has since been corrected.
     */
    public void resetError() {
        errorCode = 0;
        activity.errorFix = true;
    }

    /**
     * Called with the index of the driver being opened, so every other item collapses and only one
     * stays open.
     */
    public void collapseOnChange(int checkedIndex) {
        // раскрываем только выбранную запись
        if (checkedIndex != number) {
            expandableLayout.collapse();
        }
    }

    public int getNumber() {
        return number;
    }

    /**
     * Posted to the layout's queue so the expand runs after pending layout work. The argument is
     * passed straight to expand, so the section opens whether it is true or false. The activity is
     * then told which driver is now current.
     */
    public void setExpanded(boolean expanded) {
        expandableLayout.post(new Runnable() {
            @Override
            public void run() {
                expandableLayout.expand(expanded);
                if (activity != null)
                    activity.updateDriverIndex(number);
            }
        });
    }

    /**
     * Appends the first character of the field and a period, e.g. "Ann" gives "A.". An empty field
     * adds nothing.
     */
    public final void appendInitial(EditText field, StringBuilder sb) {
        String initial = field.getText().toString();
        if (!StringUtils.isEmpty(initial)) {
            sb.append(initial.substring(0, 1));
            sb.append(".");
        }
    }

    /**
     * Runs from every constructor, so all view fields are set before bind; the request is read
     * here once and saveToDriver later writes the owner or insurer into it.
     */
    public final void initViews() {
        request = OsagoHelper.getInstance(getContext()).getLastCalc();

        itemView = LayoutInflater.from(getContext()).inflate(R.layout.driver_osago_item, this, true);

        vuNumberField = findViewById(R.id.tilVuNumber);
        vuDateField = findViewById(R.id.calendarVU);
        expDateField = findViewById(R.id.calendarExp);
        bioLayout = findViewById(R.id.layoutDriverBio);
        surnameLayout = findViewById(R.id.tilSurname);
        nameLayout = findViewById(R.id.tilName);
        middleNameLayout = findViewById(R.id.tilMiddleName);
        birthdayField = findViewById(R.id.calendarBirthday);
        nameView = findViewById(R.id.tvDriverName);
        statusView = findViewById(R.id.tvDriverStatus);
        collapseLayout = findViewById(R.id.layoutDriverCollapse);
        collapseIcon = findViewById(R.id.ivCollapse);
        removeLayout = findViewById(R.id.layoutRemoveDriver);
        expandableLayout = findViewById(R.id.expandableLayoutDriver);
        genderField = itemView.findViewById(R.id.fliManGender);

    }

    /**
     * Quiet recheck that changes no error messages: for each field that now passes, a stored
     * server error with that field's code is cleared. The boolean from hasRequiredError counts as
     * a pass when true. The header is set back to the normal colour only when everything passes;
     * on failure it is left unchanged.
     */
    public boolean validateFields() {
        boolean ok = true;

        boolean ok2 = birthdayField.hasRequiredError();
        // Same offsets as in bind: with number 1, code 247 belongs to the birthday field.
        if (ok2 && errorCode == number + 246) resetError();
        boolean birthdayValid = ok2;

        ok2 = expDateField.hasRequiredError();
        if (ok2 && errorCode == number + 261) resetError();
        boolean datesValid = ok2 && birthdayValid;

        // Base codes for the full form: license number 251, surname 231, name 236, middle name
        // 241, license date 256, gender 1301.
        if (!compact) {
            datesValid = checkField(vuNumberField.isValid(), datesValid, 251);
            datesValid = checkField(surnameLayout.isValidAndComplete(), datesValid, 231);
            datesValid = checkField(nameLayout.isValidAndComplete(), datesValid, 236);
            datesValid = checkField(middleNameLayout.isValidAndComplete(), datesValid, 241);
            datesValid = checkField(vuDateField.hasRequiredError(), datesValid, 256);
            datesValid = checkField(genderField.hasRequiredError(), datesValid, 1301);
        }

        ok = datesValid;

        if (ok) {
            nameView.setTextColor(ResourceUtils.getColor(getContext(), R.color.my_primary_text_default_material_light));
        }

        return ok;
    }

    /**
     * Joins one field result into the running result and clears the stored server error when that
     * field now passes and its code matches. For example, with number 2 and base 251, a stored
     * code of 253 is reset once the license number is valid.
     */
    public final boolean checkField(boolean ok2, boolean ok, int errorCode) {
        if (ok2 && this.errorCode == errorCode + number) resetError();
        ok = ok2 && ok;
        return ok;
    }

    @Override
    public void onIconClick(int id) {
        // Only the gender field opens the picker here, passing this driver's number so the chosen
        // value comes back to the right item.
        if (id == R.id.fliManGender) {
            CalculationGenderFragment.Companion.show((AppCompatActivity) getContext(), number);
        }
    }

    /**
     * Stores the activity and mode, then fills the date fields. In compact mode it hides the bio,
     * license-number, gender and status views; otherwise it binds the name inputs, license number,
     * gender and license date. It then maps any server error onto a field and wires the remove,
     * collapse and expansion listeners.
     */
    public void bind(final ActivityOsagoDriver activity, boolean compact, Driver driver) {
        this.activity = activity;
        context = activity.getApplicationContext();
        this.compact = compact;

        this.driver = driver;

        String gpDate = driver.getExperienceDate();
        // The last argument is a date-limit offset, and compact mode passes a different one for
        // each date field.
        expDateField.setValueWithDateLimit(R.id.calendarExp, gpDate, activity, gpDate, compact ? -6 : 0);

        String birthday = driver.getBirthdate();
        birthdayField.setValueWithDateLimit(R.id.calendarBirthday, birthday, activity, birthday, compact ? -25 : -18);

        if (compact) {
            bioLayout.setVisibility(View.GONE);
            vuNumberField.setVisibility(View.GONE);
            updateTitle();
            statusView.setVisibility(View.GONE);
            genderField.setVisibility(View.GONE);
        } else {
            statusView.setVisibility(View.VISIBLE);

            // The EditTexts are looked up only here, so in compact mode they stay null and
            // afterTextChanged skips its work.
            surnameEdit = itemView.findViewById(R.id.etSurname);
            nameEdit = itemView.findViewById(R.id.etName);
            middleNameEdit = itemView.findViewById(R.id.etMiddleName);

            middleNameEdit.addTextChangedListener(this);
            nameEdit.addTextChangedListener(this);
            surnameEdit.addTextChangedListener(this);

            surnameLayout.bindInput(R.id.tilSurname, surnameEdit, driver.getLastname(), activity);
            nameLayout.bindInput(R.id.tilName, nameEdit, driver.getFirstname(), activity);
            middleNameLayout.bindInput(R.id.tilMiddleName, middleNameEdit, driver.getMiddlename(), activity);

            // The license-number icon opens the scan screen for this driver's number, not the
            // gender picker handled by onIconClick.
            vuNumberField.bind(R.id.tilVuNumber, driver.getLicense(), activity, new TextInputEditTextWithIcon.IconClickListener() {
                @Override
                public void onIconClick(int id) {
                    DriverScanFragment.Companion.show(activity, number);
                }
            }, true);

            vuNumberField.setCountWriteSymbols(10);

            genderField.setValueWithIconListener(R.id.fliManGender, Man.getGenderName(context, driver.getGender()), activity, this);

            vuDateField.setVisibility(View.VISIBLE);
            String licenseDate = driver.getLicenseDate();
            vuDateField.setValueWithDateLimit(R.id.calendarVU, licenseDate, activity, licenseDate, 0);

            LinearLayout.LayoutParams lpGp = (LinearLayout.LayoutParams) expDateField.getLayoutParams();
            lpGp.bottomMargin = 0;

            // The status label marks whether this driver is also the owner or the insurer; any
            // other status gets the default driver label.
            switch (driver.getDriverStatus()) {

                case Owner:
                    statusView.setText(R.string.OsagoOwnerTitle);
                    break;
                case Insurer:
                    statusView.setText(R.string.OsagoOwnerInsurer);
                    break;
                default:
                    statusView.setText(R.string.my_fines_default_driver_name);
                    break;
            }
        }

        // Runs after the name inputs are filled, so a driver with a saved name is not given the
        // numbered title.
        setDefaultDriverName(compact);

        // server error codes are offset by the driver's number
        if (activity.hasServerError()) {
            // Each field's error code is its base plus number. For example, with number 0 a code
            // of 251 lands on the license number and 261 on the experience date. Codes that match
            // no branch are not shown on this item.
            int errorCode = activity.serverError.getErrorCode();
            if (errorCode != 0) {
                String error = activity.serverError.getErrorText();
                if (errorCode == number + 246) {
                    birthdayField.setError(error);
                    showError(errorCode, birthdayField);
                } else if (errorCode == number + 261) {
                    expDateField.setError(error);
                    showError(errorCode, expDateField);
                } else if (errorCode == number + 231) {
                    surnameLayout.setError(error);
                    showError(errorCode, surnameLayout);
                } else if (errorCode == number + 236) {
                    nameLayout.setError(error);
                    showError(errorCode, nameLayout);
                } else if (errorCode == number + 241) {
                    middleNameLayout.setError(error);
                    showError(errorCode, middleNameLayout);
                } else if (errorCode == number + 251) {
                    vuNumberField.showError(error);
                    showError(errorCode, vuNumberField);
                } else if (errorCode == number + 256) {
                    vuDateField.setError(error);
                    showError(errorCode, vuDateField);
                }
            }
        }

        // The remove listener passes both the view and its driver, so the activity can drop the
        // driver and animate the row out.
        removeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logDriverRemoved(compact);
                activity.removeDriverWithAnimation(DriverItemView.this, DriverItemView.this.driver);
            }
        });
        collapseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only expanding updates the activity's driver index; collapsing leaves it to the
                // expansion listener below.
                if (expandableLayout.isExpanded()) {
                    expandableLayout.collapse();
                } else {
                    expandableLayout.expand();
                    activity.updateDriverIndex(number);
                }
            }
        });

        expandableLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
            @Override
            public void onExpansionUpdate(float expansionFraction, int state) {
                // State 3 makes this driver the selected one. State 0 clears the selection, but
                // only if this driver holds it, so another item's selection is not lost.
                switch (state) {
                    case 0:
                        collapseIcon.setImageResource(R.drawable.ic_chevron_up_svg);
                        if (activity.selectedDriverIndex == number)
                            activity.selectedDriverIndex = -1;
                        break;
                    case 3:
                        collapseIcon.setImageResource(R.drawable.ic_chevron_down_svg);
                        activity.selectedDriverIndex = number;
                        break;
                }
            }
        });

        // The license-number icon is shown only when the activity has saved drivers to offer.
        vuNumberField.setIconVisible(!activity.hasNoSavedDrivers());
    }

    /**
     * Numbered title from the string resource, e.g. number 0 shows as driver 1.
     */
    public final void updateTitle() {
        nameView.setText(context.getString(R.string.InsureDriverStepNumber, number + 1));
    }

    /**
     * Records the code so hasError becomes true, opens the section and colours the header red. The
     * scroll is posted with zero delay so it runs after the current binding, letting the activity
     * measure the field's position and scroll to it.
     */
    public final void showError(final int errorCode, final View view) {
        this.errorCode = errorCode;
        setExpanded(false);
        // прокручиваем список до поля с ошибкой
        postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.addFieldTop(view, true);
                activity.scrollToSavedPosition(false, activity.getScrollView(), true);
            }
        }, 0);

        nameView.setTextColor(ResourceUtils.getColor(getContext(), R.color.errorColor));
    }

    /**
     * The title is refreshed only when the number actually changed, so a stable list does not
     * redraw headers.
     */
    public void setNumber(int number, boolean changed, boolean isCompact) {
        this.number = number;
        if (changed)
            setDefaultDriverName(isCompact);
    }


    /**
     * Copies the name and gender into the given person record; saveToDriver passes either the
     * request's owner or its insurer.
     */
    public final void copyToOwner(String firstname, String lastname, String middlename, Owner owner, String gender) {
        owner.setFirstname(firstname);
        owner.setLastname(lastname);
        owner.setMiddlename(middlename);
        owner.setGender(gender);
    }

    /**
     * Called once a gender is picked; clearing the error right away removes a required-field
     * message left by an earlier validation.
     */
    public void setGenderInfo(String g) {
        genderField.setInfo(g);
        genderField.clearError();
    }

    /**
     * Writes the date fields into the driver and mirrors the birthday into the request's owner or
     * insurer when this driver has that status. In full mode it also saves the license, the names,
     * the gender converted from its displayed name, and the license date, copying the names and
     * gender to the owner or insurer the same way.
     */
    public void saveToDriver() {
        driver.setExperienceDate(expDateField.getInfo());

        String bday = birthdayField.getInfo();
        driver.setBirthdate(bday);

        if (driver.getDriverStatus() == Driver.DriverStatus.Owner) {
            request.getOwner().setBirthdate(bday);
        } else if (driver.getDriverStatus() == Driver.DriverStatus.Insurer) {
            request.getInsurer().setBirthdate(bday);
        }

        if (!compact) {
            driver.setLicense(vuNumberField.getText());

            final String firstname = nameLayout.getText();
            final String lastname = surnameLayout.getText();
            final String middlename = middleNameLayout.getText();

            driver.setLastname(lastname);
            driver.setFirstname(firstname);
            driver.setMiddlename(middlename);

            final String gender = Man.setGenderFromName(context, genderField.getInfo());
            driver.setGender(gender);

            if (driver.getDriverStatus() == Driver.DriverStatus.Owner) {
                copyToOwner(firstname, lastname, middlename, request.getOwner(), gender);
            } else if (driver.getDriverStatus() == Driver.DriverStatus.Insurer) {
                copyToOwner(firstname, lastname, middlename, request.getInsurer(), gender);
            }

            driver.setLicenseDate(vuDateField.getInfo());
        }
    }

    /**
     * Fills the license number, e.g. from a scan, and moves the cursor to the end of the text.
     */
    public void setVuNumber(String text) {
        vuNumberField.setTextAndPutCursorAtTheEnd(text);
    }

    public boolean hasError() {
        return errorCode != 0;
    }
}
