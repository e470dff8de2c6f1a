/*
 * Collects the personal details of either the vehicle owner or, when the isInsurer extra is true,
 * the insurer for the shared calculation request, and moves on to the next step. setupViews picks
 * request.owner or request.insurer and binds each of its fields to an input. Server error codes
 * are then mapped onto the matching inputs. City, address, gender and insurer data are edited in
 * child screens or dialogs started from onIconClick. Their results come back through the launchers
 * created in registerResultLaunchers, which refresh the summary text from the request and re-run
 * validation. cancelCalculation copies the inputs back into the chosen object and into the first
 * driver with the matching status, and submitPolicy either returns RESULT_OK (insurer mode) or
 * opens the driver step.
 */
package main.java.org.fenromex.ui.osago

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import com.appsflyer.AppsFlyerLib
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import org.fenromex.ui.views.TextInputEditTextWithIcon
import org.fenromex.ui.views.TextInputLayoutSis
import main.java.org.fenromex.ui.views.border.BorderLayoutCity
import org.fenromex.ui.views.border.BorderLayoutIcon
import main.java.org.fenromex.utils.osago.calculation.CalculationRequest
import main.java.org.fenromex.utils.osago.calculation.Driver
import main.java.org.fenromex.utils.osago.calculation.Man
import main.java.org.fenromex.utils.osago.calculation.Owner
import common.Analytics
import common.GenderPickerDialog
import common.MaskFormatter
import androidx.activity.result.ActivityResultLauncher
import common.StartActivityForResultContract
import app.core.StringUtils as TextUtils2
import app.core.KeyboardUtils as ViewAnimations
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.Extra
import org.fenromex.R
import org.fenromex.ui.activity.osago.ActivityOsagoCommon

@EActivity(R.layout.activity_osago_owner)
open class ActivityOsagoOwner : ActivityOsagoCommon(),
    TextInputEditTextWithIcon.IconClickListener,
    GenderPickerDialog.Listener {
    /**
     * Selects insurer mode for this screen. The insureData icon opens this same activity with it
     * set to true, so one screen serves both roles.
     */
    @Extra
    @JvmField
    var isInsurer = false

    /**
     * Set in setupViews to request.insurer or request.owner. cancelCalculation writes into it and
     * onRestart reads from it, so setupViews must have run before either.
     */
    lateinit var owner : Owner
    /**
     * Receives the result of the nested insurer screen opened from the insureData row.
     */
    lateinit var resultLauncherInsurer: ActivityResultLauncher<Intent>
    /**
     * Serves the city screen in both modes. The callback reads request.insurer or request.owner
     * according to isInsurer.
     */
    lateinit var resultLauncherOwnerCity: ActivityResultLauncher<Intent>
    lateinit var resultLauncherOwnerAddress: ActivityResultLauncher<Intent>
    lateinit var resultLauncherInsurerAddress: ActivityResultLauncher<Intent>

    /**
     * Created on the first lookup in findCachedViewById and keyed by view id.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * AndroidX needs registerForActivityResult to run before the activity is started. Each
     * launcher below is therefore created here rather than when its row is tapped.
     */
    override fun registerResultLaunchers() {
        super.registerResultLaunchers()
        // After the nested insurer screen returns OK, the insurer summary line is rebuilt from
        // request.insurer.
        resultLauncherInsurer = registerForActivityResult(
            StartActivityForResultContract()
        ) { result ->
            if (!isResultOk(result)) {
                // A cancelled or non-OK result leaves every field and error as it was.
                return@registerForActivityResult
            }
            (findCachedViewById(R.id.insureData) as BorderLayoutIcon).info = request.insurer.getInfo(this)
            updateButtonState()
            // With showError false, validateInsurer only clears an existing error on success and
            // never sets a new one.
            if (validateInsurer(false)) {
                (findCachedViewById(R.id.insureData) as BorderLayoutIcon).clearError()
            }
        }

        // The address summary is refreshed along with the city because both are read from the same
        // owner or insurer object.
        resultLauncherOwnerCity = registerForActivityResult(
            StartActivityForResultContract()
        ) { result ->
            if (!isResultOk(result)) {
                return@registerForActivityResult
            }
            if (isInsurer) {
                (findCachedViewById(R.id.cityInfo) as BorderLayoutCity).updateCity(request.insurer.cityObject)
                (findCachedViewById(R.id.fliAddressOwner) as BorderLayoutIcon)
                    .setInfo(request.insurer.getAddressIfFull(this))
            } else {
                (findCachedViewById(R.id.cityInfo) as BorderLayoutCity).updateCity(request.owner.cityObject)
                (findCachedViewById(R.id.fliAddressOwner) as BorderLayoutIcon)
                    .setInfo(request.owner.getAddressIfFull(this))
            }
            (findCachedViewById(R.id.cityInfo) as BorderLayoutCity).clearError()
            updateButtonState()
            if ((findCachedViewById(R.id.cityInfo) as BorderLayoutCity).hasRequiredError())
                (findCachedViewById(R.id.cityInfo) as BorderLayoutCity).clearError()
        }

        // The owner address screen edits request.owner, so the summary is rebuilt from it.
        // validateAddress(false, false) then checks its street and house without posting an error.
        resultLauncherOwnerAddress = registerForActivityResult(
            StartActivityForResultContract()
        ) { result ->
            if (!isResultOk(result)) {
                return@registerForActivityResult
            }
            (findCachedViewById(R.id.fliAddressOwner) as BorderLayoutIcon)
                .setInfo(request.owner.getAddressIfFull(this))
            (findCachedViewById(R.id.fliAddressOwner) as BorderLayoutIcon).clearError()
            if (validateAddress(false, false)) {
                (findCachedViewById(R.id.fliAddressOwner) as BorderLayoutIcon).clearError()
            }
            updateButtonState()
        }

        // Mirrors the owner address callback for request.insurer. validateAddress(true, false)
        // also stays blank while an owner or insurer address server error is pending.
        resultLauncherInsurerAddress = registerForActivityResult(
            StartActivityForResultContract()
        ) { result ->
            if (!isResultOk(result)) {
                return@registerForActivityResult
            }
            (findCachedViewById(R.id.fliAddressOwner) as BorderLayoutIcon)
                .setInfo(request.insurer.getAddressIfFull(this))
            (findCachedViewById(R.id.fliAddressOwner) as BorderLayoutIcon).clearError()
            if (validateAddress(true, false)) {
                (findCachedViewById(R.id.fliAddressOwner) as BorderLayoutIcon).clearError()
            }
            updateButtonState()
        }
    }

    /**
     * True only when every field check passes and no server error is pending. Any change here
     * should match the checks in isFormValid.
     */
    override fun areFieldsValid(): Boolean {
        // validateInsurer and validateAddress run here with showError false, so this check can
        // clear errors on those rows but never adds error text.
        return (findCachedViewById(R.id.tilSurname) as TextInputLayoutSis).isValidAndComplete()
                && (findCachedViewById(R.id.tilName) as TextInputLayoutSis).isValidAndComplete()
                && (findCachedViewById(R.id.tilMiddleName) as TextInputLayoutSis).isValidAndComplete()
                && (findCachedViewById(R.id.tilPassport) as TextInputLayoutSis).isValidAndComplete()
                && (findCachedViewById(R.id.calendarOwnerPassportDate) as BorderLayoutIcon).hasRequiredError()
                && (findCachedViewById(R.id.tilPassportOrganization) as TextInputLayoutSis).isValidAndComplete()
                && (findCachedViewById(R.id.tilPassportCode) as TextInputLayoutSis).isValidAndComplete()
                && (findCachedViewById(R.id.calendarBirthday) as BorderLayoutIcon).hasRequiredError()
                && validateInsurer(false)
                && (findCachedViewById(R.id.cityInfo) as BorderLayoutCity).hasRequiredError()
                && validateAddress(isInsurer, false)
                && (findCachedViewById(R.id.fliManGender) as BorderLayoutIcon).hasRequiredError()
                && !hasServerError()
    }

    /**
     * AndroidAnnotations calls this after the layout is inflated, so every findCachedViewById
     * lookup below can resolve its view.
     */
    @AfterViews
    open fun setupViews() {
        inexact = false

        // The screen name sent to analytics differs between insurer mode and owner mode. The
        // restored flag is passed along with it.
        Analytics.trackScreen(
            applicationContext,
            restored,
            if (isInsurer) "ОСАГО/Подробный расчёт/Страхователь/" else "ОСАГО/Подробный расчёт/Владелец/"
        )

        request.exact = 1
        // From here on, every binding and later save goes through this one object, so both modes
        // share the same field code.
        owner = if (isInsurer) request.insurer else request.owner
        val isInsured = request.isOwnerInsure

        setupToolbar(if (isInsurer) R.string.OsagoOwnerInsurer else R.string.OsagoOwnerTitle,
            2, 3, true)

        //если мы в режиме страхователя, то ограничиваем поля
        if (isInsurer) {
            // In insurer mode the insured-person block and the separate-insurer summary are
            // hidden. validateInsurer also returns true at once in this mode.
            findViewById<View>(R.id.layoutInsureMan).visibility = View.GONE
            (findCachedViewById(R.id.layoutWithInsurer) as LinearLayout).visibility = View.GONE
            findViewById<View>(R.id.layoutDriverBio)
                .setPadding(0, resources.getDimensionPixelSize(R.dimen.Common_Padding_8dp), 0, 0)
        } else {
            (findCachedViewById(R.id.switchOwnerIsInsurer) as SwitchMaterial).isChecked = isInsured
            // When the owner is the insurer, no separate insurer block is needed on opening.
            if (isInsured) (findCachedViewById(R.id.layoutWithInsurer) as LinearLayout).visibility = View.GONE

            (findCachedViewById(R.id.switchOwnerIsInsurer) as SwitchMaterial).setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) ViewAnimations.collapse(findCachedViewById(R.id.layoutWithInsurer) as LinearLayout, 300)
                else ViewAnimations.expand(findCachedViewById(R.id.layoutWithInsurer) as LinearLayout, 300)
                // Toggling the switch changes what validateInsurer checks, so the button state
                // must be recomputed.
                updateButtonState()
            }

            (findCachedViewById(R.id.insureData) as BorderLayoutIcon).setValueWithIconListener(
                R.id.insureData,
                request.insurer.getInfo(this),
                this,
                this
            )
        }

        (findCachedViewById(R.id.tilSurname) as TextInputLayoutSis)
            .bindInput(R.id.tilSurname, findViewById<EditText>(R.id.etSurname), owner.lastname, this)
        (findCachedViewById(R.id.tilName) as TextInputLayoutSis)
            .bindInput(R.id.tilName, findViewById<View>(R.id.etName) as EditText, owner.firstname, this)
        (findCachedViewById(R.id.tilMiddleName) as TextInputLayoutSis)
            .bindInput(R.id.tilMiddleName, findViewById<View>(R.id.etMiddleName) as EditText, owner.middlename, this)

        (findCachedViewById(R.id.tilPassport) as TextInputLayoutSis)
            .bindInput(R.id.tilPassport, findViewById<View>(R.id.etPassport) as EditText, owner.passport, this)
        (findCachedViewById(R.id.tilPassport) as TextInputLayoutSis).setCountWriteSymbols(10)

        (findCachedViewById(R.id.calendarBirthday) as BorderLayoutIcon).setValueWithDateLimit(
            R.id.calendarBirthday, owner.birthdate, this, owner.birthdate, -18
        )
        (findCachedViewById(R.id.cityInfo) as BorderLayoutCity).bindCity(R.id.cityInfo, owner.cityObject, this, this)
        (findCachedViewById(R.id.fliAddressOwner) as BorderLayoutIcon).setValueWithIconListener(
            R.id.fliAddressOwner, owner.getAddressIfFull(this), this, this
        )

        (findCachedViewById(R.id.calendarOwnerPassportDate) as BorderLayoutIcon)
            .setValueWithDateLimit(R.id.calendarOwnerPassportDate, owner.passportDate, this, owner.passportDate, 0)

        (findCachedViewById(R.id.tilPassportOrganization) as TextInputLayoutSis).bindInput(
            R.id.tilPassportOrganization,
            findCachedViewById(R.id.etPassportOrganization) as TextInputEditText,
            owner.passportIssuedBy,
            this
        )
        (findCachedViewById(R.id.tilPassportCode) as TextInputLayoutSis).bindInput(
            R.id.tilPassportCode, findCachedViewById(R.id.etPassportCode) as TextInputEditText, owner.passportCode, this
        )
        MaskFormatter.setMask(findCachedViewById(R.id.etPassportCode) as TextInputEditText, "[000]{-}[000]")

        (findCachedViewById(R.id.fliManGender) as BorderLayoutIcon).setValueWithIconListener(
            R.id.fliManGender, Man.formatGender(this, owner.gender), this, this
        )

        // The button state is computed from the bound values before any server error is applied to
        // the fields.
        updateButtonState()

        // serverError is read with !! only after hasServerError() returned true. A code of 0 marks
        // no field.
        if (hasServerError()) {
            val code = serverError!!.errorCode
            if (code != 0) {
                val message = serverError!!.errorText

                // Each field takes two codes, for example 281 or 290 marks the surname. Codes
                // 286–288 and 295–297 mark the address row, and any unmapped code sets errorFix.
                // After that, isFormValid(false) is posted to the scroll view so it runs later on
                // the UI thread instead of inside setupViews.
                when (code) {
                    281, 290 -> (findCachedViewById(R.id.tilSurname) as TextInputLayoutSis).setError(message)
                    282, 291 -> (findCachedViewById(R.id.tilName) as TextInputLayoutSis).setError(message)
                    283, 292 -> (findCachedViewById(R.id.tilMiddleName) as TextInputLayoutSis).setError(message)
                    284, 293 -> (findCachedViewById(R.id.calendarBirthday) as BorderLayoutIcon).setError(message)
                    285, 294 -> (findCachedViewById(R.id.tilPassport) as TextInputLayoutSis).setError(message)
                    289, 300 -> (findCachedViewById(R.id.calendarOwnerPassportDate) as BorderLayoutIcon).setError(message)
                    1289, 1299 -> (findCachedViewById(R.id.tilPassportOrganization) as TextInputLayoutSis).setError(message)
                    1290, 1300 -> (findCachedViewById(R.id.tilPassportCode) as TextInputLayoutSis).setError(message)
                    in 295..297, in 286..288 -> (findCachedViewById(R.id.fliAddressOwner) as BorderLayoutIcon).setError(message)
                    else -> errorFix = true
                }

                (findCachedViewById(R.id.nsvInfo) as NestedScrollView).post { isFormValid(false) }
            }
        }
    }

    /**
     * In insurer mode this only sets RESULT_OK and finishes, which fires resultLauncherInsurer in
     * the owner screen that opened it.
     */
    override fun submitPolicy() {
        if (isInsurer)  {
            setResult(RESULT_OK)
            finish()
        } else {
            // The inputs are saved into the request and the first driver before the driver step
            // opens, so that step sees the current values.
            cancelCalculation()
            calculator.openStep(this, CalculationRequest.RequestStep.Driver)
            AppsFlyerLib.getInstance().logEvent(this, "full/owner/next", null)
        }
    }

    /**
     * Every field is run through checkField in a fixed order. Each call gets the running result
     * from the call before it.
     */
    override fun isFormValid(scroll: Boolean): Boolean {
        // Cleared first so no entries from an earlier pass remain when scrollToSavedPosition runs.
        fieldTops.clear()

        // The chain starts from true. Every later checkField call receives the value returned by
        // the previous one.
        var hasError =
            checkField(
                findCachedViewById(R.id.tilSurname) as TextInputLayoutSis, true,
                (findCachedViewById(R.id.tilSurname) as TextInputLayoutSis).validate(
                    getString(R.string.OsagoOwnerSurnameMistake)
                )
            )
        hasError =
            checkField(
                findCachedViewById(R.id.tilName) as TextInputLayoutSis, hasError,
                (findCachedViewById(R.id.tilName) as TextInputLayoutSis).validate(
                    getString(R.string.OsagoOwnerNameMistake)
                )
            )
        hasError =
            checkField(
                findCachedViewById(R.id.tilMiddleName) as TextInputLayoutSis, hasError,
                (findCachedViewById(R.id.tilMiddleName) as TextInputLayoutSis).validate(
                    getString(R.string.OsagoOwnerMiddleNameMistake)
                )
            )
        hasError =
            checkField(
                findCachedViewById(R.id.tilPassport) as TextInputLayoutSis, hasError,
                (findCachedViewById(R.id.tilPassport) as TextInputLayoutSis).validate(
                    getString(R.string.OsagoOwnerPassportMistake)
                )
            )
        hasError =
            checkField(
                findCachedViewById(R.id.calendarBirthday) as BorderLayoutIcon, hasError,
                (findCachedViewById(R.id.calendarBirthday) as BorderLayoutIcon).validateValue()
            )
        hasError =
            checkField(
                findCachedViewById(R.id.cityInfo) as BorderLayoutCity, hasError,
                (findCachedViewById(R.id.cityInfo) as BorderLayoutCity).validateValue()
            )
        hasError =
            checkField(
                findCachedViewById(R.id.calendarOwnerPassportDate) as BorderLayoutIcon, hasError,
                (findCachedViewById(R.id.calendarOwnerPassportDate) as BorderLayoutIcon).validateValue()
            )
        hasError =
            checkField(
                findCachedViewById(R.id.tilPassportOrganization) as TextInputLayoutSis, hasError,
                (findCachedViewById(R.id.tilPassportOrganization) as TextInputLayoutSis).validate(
                    getString(R.string.OsagoOwnerPassportByMistake)
                )
            )
        hasError =
            checkField(
                findCachedViewById(R.id.tilPassportCode) as TextInputLayoutSis, hasError,
                (findCachedViewById(R.id.tilPassportCode) as TextInputLayoutSis).validate(
                    getString(R.string.OsagoOwnerPassportCodeMistake)
                )
            )
        // Checks the address of the object that matches the current mode and shows the empty-field
        // error if street or house is missing.
        hasError =
            checkField(
                findCachedViewById(R.id.fliAddressOwner) as BorderLayoutIcon, hasError,
                validateAddress(isInsurer, true)
            )
        // In insurer mode, or when the owner-is-insurer switch is on, validateInsurer returns
        // true, so the hidden block does not fail the form.
        hasError =
            checkField(
                findCachedViewById(R.id.layoutWithInsurer) as LinearLayout, hasError, validateInsurer(true)
            )
        hasError =
            checkField(
                findCachedViewById(R.id.fliManGender) as BorderLayoutIcon, hasError,
                (findCachedViewById(R.id.fliManGender) as BorderLayoutIcon).validateValue()
            )

        // A pending server error makes the result false even when every field check passed.
        val isValid = !hasServerError() && hasError
        // scroll is passed through, so a call with false, such as the one posted from setupViews,
        // still validates but leaves the scrolling to scrollToSavedPosition's handling of that
        // flag.
        scrollToSavedPosition(isValid, findCachedViewById(R.id.nsvInfo) as NestedScrollView, scroll)

        return isValid
    }

    /**
     * Copies every input back into owner. The name and birthdate values are also reused for the
     * first driver, so the driver step starts with the same person.
     */
    override fun cancelCalculation() {
        val surname = (findCachedViewById(R.id.tilSurname) as TextInputLayoutSis).text
        val name = (findCachedViewById(R.id.tilName) as TextInputLayoutSis).text
        val middlename = (findCachedViewById(R.id.tilMiddleName) as TextInputLayoutSis).text
        val birthdate = (findCachedViewById(R.id.calendarBirthday) as BorderLayoutIcon).info

        owner.lastname = surname
        owner.firstname = name
        owner.middlename = middlename
        owner.birthdate = birthdate

        owner.passport = (findCachedViewById(R.id.tilPassport) as TextInputLayoutSis).text
        owner.passportDate = (findCachedViewById(R.id.calendarOwnerPassportDate) as BorderLayoutIcon).info
        owner.passportIssuedBy = (findCachedViewById(R.id.tilPassportOrganization) as TextInputLayoutSis).text
        owner.passportCode = (findCachedViewById(R.id.tilPassportCode) as TextInputLayoutSis).text

        // Man.genderFromInfo turns the displayed text back into the stored value, reversing the
        // Man.formatGender call used in setupViews.
        val gender = Man.genderFromInfo(this, (findCachedViewById(R.id.fliManGender) as BorderLayoutIcon).info)
        owner.gender = gender

        owner.cityObject = (findCachedViewById(R.id.cityInfo) as BorderLayoutCity).city

        // Written in both modes, taking whatever state the switch currently has.
        request.isOwnerInsure = (findCachedViewById(R.id.switchOwnerIsInsurer) as SwitchMaterial).isChecked
        // Only the first driver whose status is Insurer (insurer mode) or Owner (owner mode) is
        // updated. See fillFirstDriver for the case where none exists.
        fillFirstDriver(surname, name, middlename, birthdate, if (isInsurer)
            Driver.DriverStatus.Insurer
        else
            Driver.DriverStatus.Owner, gender)

        // Both conditions must hold. In owner mode, or when isFromDagger() is false, no result is
        // set here.
        if (StartActivityForResultContract.isFromDagger() && isInsurer) setResult(RESULT_OK)
    }

    /**
     * Each clickable row opens its own editor. The result then arrives through the launcher or
     * listener that refreshes that row.
     */
    override fun onIconClick(iconId: Int) {
        when (iconId) {
            R.id.fliManGender -> GenderPickerDialog.showGenderPicker(this, R.id.fliManGender)
            R.id.fliAddressOwner -> {
                // Both branches build the same intent. Only the launcher differs, so the returning
                // callback reads request.insurer or request.owner as needed.
                if (isInsurer) resultLauncherInsurerAddress.launch(
                    ActivityOsagoOwnerAddress_.newBuilder(this)
                        .setInsurer(isInsurer)
                        .setServerError(serverError).get()
                ) else resultLauncherOwnerAddress.launch(
                    ActivityOsagoOwnerAddress_.newBuilder(this)
                        .setInsurer(isInsurer)
                        .setServerError(serverError).get()
                )
                //делаем ошибку не глобальной, чтобы она сработала только на данном вью
                if (hasOwnerAddressError() || hasInsurerAddressError()) {
                    // The error was already handed to the address screen through setServerError,
                    // so it is dropped here. This stops validateAddress from being blocked once
                    // the address screen returns.
                    errorFix = true
                    serverError = null
                }
            }
            // The type is 1 in insurer mode and 2 in owner mode. resultLauncherOwnerCity then
            // reads the matching object.
            R.id.cityInfo -> resultLauncherOwnerCity.launch(
                ActivityOsagoCity_.intentBuilder(this)
                    .setType(if (isInsurer) 1 else 2).get()
            )
            // Opens this activity again with isInsurer set to true. Its submitPolicy returns
            // RESULT_OK to resultLauncherInsurer.
            R.id.insureData -> resultLauncherInsurer.launch(
                ActivityOsagoOwner_.newBuilder(this).setInsurer(true).get()
            )
        }
    }

    /**
     * The tag is not used. Every selection goes to the gender row, because that is the only picker
     * this screen opens.
     */
    override fun onGenderSelected(gender: String, tag: Int) {
        (findCachedViewById(R.id.fliManGender) as BorderLayoutIcon).info = gender
        (findCachedViewById(R.id.fliManGender) as BorderLayoutIcon).clearError()
        updateButtonState()
    }

    /**
     * Clearing a field whose own server error code is pending sets errorFix. The pairs match those
     * in setupViews, and address codes are not handled here. The base handler runs afterwards in
     * every case.
     */
    override fun onCleared(viewId: Int) {
        if (hasServerError()) {
            val code = serverError!!.errorCode
            if (code != 0) {
                when (viewId) {
                    R.id.tilSurname -> if (code == 281 || code == 290) errorFix = true
                    R.id.tilName -> if (code == 282 || code == 291) errorFix = true
                    R.id.tilMiddleName -> if (code == 283 || code == 292) errorFix = true
                    R.id.calendarBirthday -> if (code == 284 || code == 293) errorFix = true
                    R.id.tilPassport -> if (code == 285 || code == 294) errorFix = true
                    R.id.calendarOwnerPassportDate -> if (code == 289 || code == 300) errorFix = true
                    R.id.tilPassportOrganization -> if (code == 1289 || code == 1299) errorFix = true
                    R.id.tilPassportCode -> if (code == 1290 || code == 1300) errorFix = true
                }
            }
        }

        super.onCleared(viewId)
    }

    /**
     * Only the three name fields and the birthday are reloaded from owner. The other inputs keep
     * their current contents.
     */
    override fun onRestart() {
        super.onRestart()

        (findCachedViewById(R.id.tilSurname) as TextInputLayoutSis).setTextInfoAndMoveCursor(owner.lastname)
        (findCachedViewById(R.id.tilName) as TextInputLayoutSis).setTextInfoAndMoveCursor(owner.firstname)
        (findCachedViewById(R.id.tilMiddleName) as TextInputLayoutSis).setTextInfoAndMoveCursor(owner.middlename)
        (findCachedViewById(R.id.calendarBirthday) as BorderLayoutIcon).info = owner.birthdate

        updateButtonState()
    }

    /**
     * Picks the object from isInsurerMode rather than the owner field, so the owner screen can
     * check the insurer's address too. The local name shadows the property.
     */
    open fun validateAddress(isInsurerMode: Boolean, showError: Boolean): Boolean {
        val owner = if (isInsurerMode) request.insurer else request.owner
        var isFilled = false

        // while the server reports an address error, the field keeps that error
        if ((!isInsurerMode || !hasInsurerAddressError()) && !hasOwnerAddressError()) {
            // Both street and house must be non-empty. Other address parts are not checked.
            isFilled = !(TextUtils2.isEmpty(owner.street) || TextUtils2.isEmpty(owner.house))

            if (isFilled) (findCachedViewById(R.id.fliAddressOwner) as BorderLayoutIcon).clearError()
            else if (showError) (findCachedViewById(R.id.fliAddressOwner) as BorderLayoutIcon)
                .setError(getString(R.string.OsagoEmptyMultipleField))
        }

        // Stays false while a server address error blocks the check, whatever the stored address
        // holds.
        return isFilled
    }

    /**
     * Returns true when no separate insurer is needed. Otherwise the nested insurer data must be
     * complete.
     */
    open fun validateInsurer(showError: Boolean): Boolean {
        if (isInsurer) return true

        if (!(findCachedViewById(R.id.switchOwnerIsInsurer) as SwitchMaterial).isChecked) {
            val insurer = request.insurer
            // All three must hold: isInsurerFilled, a non-empty cityScreenName, and a filled
            // insurer street and house with no blocking address error.
            val isValid = StartActivityForResultContract.isInsurerFilled(insurer)
                    && !TextUtils2.isEmpty(insurer.cityScreenName)
                    && validateAddress(true, false)

            if (isValid) (findCachedViewById(R.id.insureData) as BorderLayoutIcon).clearError()
            else if (showError) (findCachedViewById(R.id.insureData) as BorderLayoutIcon)
                .setError(getString(R.string.OsagoEmptyMultipleField))

            return isValid
        }

        return true
    }

    /**
     * Returns false when serverError is null. Only codes 295 to 297 count, for example 296 gives
     * true and 298 gives false.
     */
    open fun hasInsurerAddressError(): Boolean {
        val code = serverError?.errorCode

        return code != null && code in 295..297
    }

    /**
     * Returns false when serverError is null. Only codes 286 to 288 count.
     */
    open fun hasOwnerAddressError(): Boolean {
        val code = serverError?.errorCode

        return code != null && code in 286..288
    }

    fun fillFirstDriver(
        surname: String,
        name: String,
        middlename: String,
        birthdate: String,
        driverStatus: Driver.DriverStatus,
        gender: String?
    ) {
        // When the request holds no driver with this status, nothing is changed and no driver is
        // created.
        val driver = request.getFirstDriverType(driverStatus)

        if (driver != null) {
            driver.firstname = name
            driver.lastname = surname
            driver.middlename = middlename
            driver.birthdate = birthdate
            driver.gender = gender
        }
    }

    /**
     * The map is created on the first call. Each id is looked up in the view tree once and then
     * served from the map.
     */
    open fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A null stored for an id whose view is missing reads back as absent. That id is therefore
        // looked up again on every call.
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }
}
