/*
 * Runs the vehicle step of a detailed OSAGO calculation: populateForm copies request.vehicle and
 * request into the form's views and puts any server error on its field. Icon clicks open pickers
 * and dialogs; picker results come back through the launchers set up in registerResultLaunchers,
 * and the companion helpers write them into vehicle. isFormValid and areFieldsValid check the form
 * against serverError, which hasServerError and errorFix link to the fields. cancelCalculation
 * copies the views back into vehicle and request, and submitPolicy calls it before moving to the
 * Owner step. The launchers and most methods read vehicle, which populateForm assigns, so they
 * must not run before it.
 */
package main.java.org.fenromex.ui.osago

import android.content.Intent
import android.os.Parcelable
import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView

import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics

import org.fenromex.data.MyFinesUserData
import org.fenromex.ui.activity.BrowserActivity
import org.fenromex.ui.views.AutoCompleteViewWithoutFilter
import org.fenromex.ui.views.TextInputEditTextWithIcon
import org.fenromex.ui.views.TextInputLayoutSis
import main.java.org.fenromex.ui.views.border.BorderLayoutCity
import org.fenromex.ui.views.border.BorderLayoutIcon
import main.java.org.fenromex.utils.AddDocFromOsagoHelper
import main.java.org.fenromex.utils.osago.calculation.CalculationRequest
import main.java.org.fenromex.utils.osago.calculation.Purpose
import main.java.org.fenromex.utils.osago.calculation.Vehicle

import app.core.StringUtils as TextUtils2
import common.Analytics
import app.core.FragmentHelper as DialogHelper
import common.DocTypeDialog
import common.LicensePlateDialog
import common.StsPickerDialog
import common.VehicleTypeDialog

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EActivity
import org.fenromex.R
import org.fenromex.utils.helper.OsagoHelper
import org.fenromex.ui.activity.osago.ActivityOsagoCommon

@EActivity(R.layout.layout_osago_auto)
open class ActivityOsagoAuto : ActivityOsagoCommon(), TextInputEditTextWithIcon.IconClickListener,
    RadioGroup.OnCheckedChangeListener {

    /**
     * Заполнена ли марка и модель авто
     */
    @JvmField var vehicleChecked = false

    /**
     * Сразу открыть выбор даты страхования
     */
    @JvmField var pendingClick = false

    /**
     * Set in populateForm to request.vehicle itself, not a copy, so every write through vehicle
     * also changes the request.
     */
    lateinit var vehicle: Vehicle

    /**
     * Registered in registerResultLaunchers. Each callback acts only when isResultOk
     * accepts the result.
     */
    lateinit var resultLauncherBrand: ActivityResultLauncher<Intent>
    lateinit var resultLauncherModel: ActivityResultLauncher<Intent>
    lateinit var resultLauncherPurpose: ActivityResultLauncher<Intent>
    lateinit var resultLauncherCity: ActivityResultLauncher<Intent>
    lateinit var resultLauncherVin: ActivityResultLauncher<Intent>

    /**
     * У пользователя нет сохранённых авто
     */
    var isFirstOpen = true

    /**
     * Calls updateFromOsagoRequest on the helper before the superclass teardown. Android also
     * destroys the activity on configuration changes, so this runs then too.
     */
    override fun onDestroy() {
        AddDocFromOsagoHelper.getInstance(appContext).updateFromOsagoRequest(appContext)
        super.onDestroy()
    }

    /**
     * When the diagnostic card section is not needed, codes 207 and 208 are ignored. Those are the
     * codes populateForm shows on the card number and card date fields, so they cannot block
     * isFormValid, areFieldsValid or the launchers while those fields are hidden.
     */
    override fun hasServerError(): Boolean {
        val result = super.hasServerError()
        // Example: the year makes the card unneeded and the server code is 207, so this returns
        // false; with code 209 it returns true.
        if (result && !isDiagnosticCardNeeded()) {
            val errorCode = serverError!!.errorCode
            if (errorCode == 207 || errorCode == 208) return false
        }
        return result
    }

    override fun registerResultLaunchers() {
        super.registerResultLaunchers()
        resultLauncherBrand =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (isResultOk(result)) {
                    // A new brand counts as a fix only when the open error is 209, the code
                    // populateForm shows on fliAutoBrand. Other codes leave errorFix as it is.
                    if (hasServerError() && serverError!!.errorCode == 209) {
                        errorFix = true
                    }
                    // Passes this as the ActivityOsagoCommon so the static helper can call
                    // updateButtonState.
                    applyBrandResult(
                        result.data,
                        vehicle,
                        findViewById(R.id.fliAutoBrand),
                        findViewById(R.id.fliAutoModel),
                        this
                    )
                }
            }
        resultLauncherModel =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (isResultOk(result)) {
                    // Code 210 is the error populateForm shows on fliAutoModel, so a new model
                    // result marks it fixed.
                    if (hasServerError() && serverError!!.errorCode == 210) {
                        errorFix = true
                    }
                    applyModelResult(result.data, vehicle, findViewById(R.id.fliAutoModel), this)
                    // Called after the model is applied, so analytics fires as soon as both brand
                    // and model are set.
                    checkVehicleFilled()
                }
            }
        resultLauncherPurpose =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (isResultOk(result)) {
                    // A missing extra gives null, which passes through the nullable cast and
                    // leaves request.purpose unchanged.
                    val p: Parcelable? = result.data?.getParcelableExtra(ActivityOsagoPurposes.key)
                    val p2: Purpose? = p as Purpose?
                    if (p2 != null) {
                        request.purpose = p2
                        // request.purpose is stored in every case, but the views refresh only when
                        // calculator.isReady() returns true.
                        if (calculator.isReady()) {
                            findViewById<BorderLayoutIcon>(R.id.fliPurposes).clearError()
                            updateDiagnosticCardVisibility()
                            findViewById<BorderLayoutIcon>(R.id.fliPurposes).info = p2.name
                            findViewById<BorderLayoutIcon>(R.id.fliDiagnosticDateStart).clearError()
                            findViewById<BorderLayoutIcon>(R.id.fliDiagnosticDate).clearError()
                            findViewById<TextInputEditTextWithIcon>(R.id.tilIconDiagnosticCard).showError("")
                            updateButtonState()
                        }
                    }
                }
            }
        resultLauncherCity =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (isResultOk(result)) {
                    // The result intent is not read here; the city field is refreshed from
                    // request.vehicle.city.
                    findViewById<BorderLayoutCity>(R.id.cityInfoCar).updateCity(request.vehicle.city)
                    findViewById<BorderLayoutCity>(R.id.cityInfoCar).clearError()
                    updateButtonState()
                    if (findViewById<BorderLayoutCity>(R.id.cityInfoCar).hasRequiredError()) {
                        findViewById<BorderLayoutCity>(R.id.cityInfoCar).clearError()
                    }
                }
            }
        resultLauncherVin = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (isResultOk(result)) {
                findViewById<BorderLayoutIcon>(R.id.fliIconVin).clearError()
                // Code 204 is the VIN field's server error, so returning from the VIN screen marks
                // it fixed.
                if (hasServerError() && serverError!!.errorCode == 204) {
                    errorFix = true
                }
                updateButtonState()
                // The VIN text comes from vehicle.getVinInfo, not from the result intent.
                findViewById<BorderLayoutIcon>(R.id.fliIconVin).info =
                    vehicle.getVinInfo(applicationContext)
            }
        }
    }

    /**
     * Analytics run only on the first show (restored false). Each call marks the request as exact
     * and sets inexact to false.
     */
    @AfterViews
    open fun populateForm() {
        if (!restored) {
            calculator.onFullCalculationStarted(appContext)
            Analytics.trackScreen(
                applicationContext,
                restored,
                "ОСАГО/Подробный расчёт/Авто/"
            )
            FirebaseAnalytics.getInstance(applicationContext)
                .logEvent("osago_full_calculation_car", null)
        }
        // An empty saved-car list sets isFirstOpen, and updateCarDocNumberIcon then hides the
        // document-number icon.
        isFirstOpen = MyFinesUserData.loadCars(appContext).isEmpty()
        inexact = false
        setupToolbar(R.string.OsagoAutoTitle, 1, 3, true)
        request.exact = 1
        // Must come before every vehicle read below and before any launcher callback, because
        // vehicle is lateinit.
        vehicle = request.vehicle
        // On restored data with brand and model already filled, this sends the car-selected event
        // at once.
        checkVehicleFilled()
        // Fills acvYear, which isDiagnosticCardNeeded reads, so this must come before
        // updateDiagnosticCardVisibility.
        setupDropdown(
            findViewById(R.id.tilYear),
            findViewById(R.id.acvYear),
            vehicle.year
        )
        findViewById<BorderLayoutIcon>(R.id.fliAutoBrand).setValueWithIconListener(
            R.id.fliAutoBrand,
            vehicle.brand,
            this,
            this
        )
        findViewById<BorderLayoutIcon>(R.id.fliAutoModel).setValueWithIconListener(
            R.id.fliAutoModel,
            vehicle.model,
            this,
            this
        )
        findViewById<BorderLayoutIcon>(R.id.fliAutoType).setValueWithIconListener(
            R.id.fliAutoType,
            Vehicle.getTypeName(applicationContext, vehicle.type),
            this,
            this
        )
        findViewById<TextInputLayoutSis>(R.id.tilCarPower).bindInput(
            R.id.tilCarPower,
            findViewById(R.id.etPower),
            vehicle.power,
            this
        )
        findViewById<TextInputLayoutSis>(R.id.tilCarMilage).bindInput(
            R.id.tilCarMilage,
            findViewById(R.id.etMilage),
            vehicle.mileage,
            this
        )

        findViewById<TextInputEditTextWithIcon>(R.id.tilCarDocNumber)
            .bind(R.id.tilCarDocNumber, vehicle.documentNumber, this, this, true)
        // Applies the length limit for the current document type right after the number is bound:
        // 15 characters for type 2, 10 for any other.
        updateCarDocNumberLength()

        findViewById<TextInputEditTextWithIcon>(R.id.tilCarNumber)
            .bind(R.id.tilCarNumber, vehicle.licensePlate, this, null, false)
        findViewById<BorderLayoutIcon>(R.id.fliIconVin).setValueWithIconListener(
            R.id.fliIconVin,
            vehicle.getVinInfo(applicationContext),
            this,
            this
        )
        // The help icon on the card number is shown unless calculator.hideDiagnosticCardIcon()
        // returns true.
        findViewById<TextInputEditTextWithIcon>(R.id.tilIconDiagnosticCard)
            .bind(R.id.tilIconDiagnosticCard, vehicle.diagnosticCard, this, this, !calculator.hideDiagnosticCardIcon())
        findViewById<TextInputEditTextWithIcon>(R.id.tilIconDiagnosticCard).setInputType(InputType.TYPE_CLASS_NUMBER)
        findViewById<BorderLayoutIcon>(R.id.fliDocType)
            .setValueWithIconListener(R.id.fliDocType, getDocTypeName(), this, this)

        findViewById<BorderLayoutIcon>(R.id.fliDocDate).apply {
            setValueWithDateLimit(R.id.fliDocDate, vehicle.documentDate, this@ActivityOsagoAuto, vehicle.documentDate, 0)
        }

        findViewById<BorderLayoutIcon>(R.id.fliDiagnosticDate).apply {
            setValueWithDateLimit(R.id.fliDiagnosticDate, vehicle.diagnosticCardDate, this@ActivityOsagoAuto, vehicle.diagnosticCardDate, 0)
        }

        findViewById<BorderLayoutIcon>(R.id.fliDiagnosticDateStart).apply {
            setValueWithDateLimit(R.id.fliDiagnosticDateStart, vehicle.diagnosticCardStartDate, this@ActivityOsagoAuto,  vehicle.diagnosticCardStartDate, 0)
        }
        findViewById<BorderLayoutIcon>(R.id.insureDate).apply {
            setValueWithDateLimit(R.id.insureDate, request.date, this@ActivityOsagoAuto, request.date, 0)
        }
        findViewById<BorderLayoutCity>(R.id.cityInfoCar)
            .bindCity(R.id.cityInfoCar, vehicle.city, this, this)
        // Placed after the year dropdown is filled, because the card section depends on the year
        // text.
        updateDiagnosticCardVisibility()
        // Opens the insurance date picker by clicking its inner layoutBorder. The restored check
        // keeps it from opening again after a re-creation.
        if (pendingClick && !restored) {
            findViewById<BorderLayoutIcon>(R.id.insureDate).findViewById<View>(R.id.layoutBorder)
                .performClick()
        }
        // Each known code puts the server message on the field it belongs to. Any other code sets
        // errorFix instead of showing a message. isFormValid(false) is posted, so it runs on a
        // later main-thread turn, after this method has bound every view.
        if (hasServerError() && serverError!!.errorCode != 0) {
            val code = serverError!!.errorCode
            val message = serverError!!.errorText
            when (code) {
                101 -> findViewById<BorderLayoutIcon>(R.id.insureDate).setError(message)
                106 -> findViewById<BorderLayoutIcon>(R.id.fliPurposes).setError(message)
                201 -> findViewById<TextInputEditTextWithIcon>(R.id.tilCarNumber).showError(message)
                202 -> findViewById<TextInputLayoutSis>(R.id.tilCarPower).error = message
                203 -> findViewById<TextInputLayoutSis>(R.id.tilYear).error = message
                204 -> findViewById<BorderLayoutIcon>(R.id.fliIconVin).setError(message)
                205 -> findViewById<TextInputEditTextWithIcon>(R.id.tilCarDocNumber).showError(message)
                206 -> findViewById<BorderLayoutIcon>(R.id.fliDocDate).setError(message)
                207 -> findViewById<TextInputEditTextWithIcon>(R.id.tilIconDiagnosticCard).showError(
                    message)
                208 -> findViewById<BorderLayoutIcon>(R.id.fliDiagnosticDate).setError(message)
                209 -> findViewById<BorderLayoutIcon>(R.id.fliAutoBrand).setError(message)
                210 -> findViewById<BorderLayoutIcon>(R.id.fliAutoModel).setError(message)
                211 -> findViewById<BorderLayoutIcon>(R.id.fliDiagnosticDateStart).setError(message)
                else -> errorFix = true
            }
            findViewById<NestedScrollView>(R.id.autoLayout).post { isFormValid(false) }
        }
        // Runs after the document number is bound, so the icon follows isFirstOpen and
        // vehicle.documentType.
        updateCarDocNumberIcon()
        findViewById<AppCompatImageView>(R.id.ivHelpRude).setOnClickListener { view: View? ->
            Analytics.trackHardFinesHelp()
            BrowserActivity.startWebActivity(
                this, appContext.getString(R.string.OsagoAdvInfoHardFinesDesc),
                "https://app.example/docs/osago/", true, false, true
            )
        }
        // The radio buttons are checked before the listeners are attached at 307–308, so setting
        // their first state does not call onCheckedChanged.
        if (request.isUseTrailer) {
            findViewById<RadioButton>(R.id.rbUseTrailer).isChecked = true
        } else {
            findViewById<RadioButton>(R.id.rbUseNoTrailer).isChecked = true
        }
        if (request.isViolations) {
            findViewById<RadioButton>(R.id.rbHardFinesYes).isChecked = true
        } else {
            findViewById<RadioButton>(R.id.rbHardFinesNo).isChecked = true
        }
        findViewById<RadioGroup>(R.id.rgHardFines).setOnCheckedChangeListener(this)
        findViewById<RadioGroup>(R.id.rgUseTrailer).setOnCheckedChangeListener(this)
        findViewById<BorderLayoutIcon>(R.id.fliPurposes).setValueWithIconListener(
            R.id.fliPurposes,
            request.purposeName,
            this,
            this
        )
        // Runs last, once every field is bound, so the button state reflects the whole form.
        updateButtonState()
    }

    /**
     * GONE takes the card section out of the layout, not only out of sight.
     */
    fun updateDiagnosticCardVisibility() {
        findViewById<LinearLayout>(R.id.diagnosticCardLayout).visibility =
            if (isDiagnosticCardNeeded()) View.VISIBLE else View.GONE
    }

    /**
     * Reads the year from the acvYear text, so the answer follows what is typed, not vehicle.year,
     * which changes only in cancelCalculation.
     */
    fun isDiagnosticCardNeeded(): Boolean {
        val acvYear: AutoCompleteViewWithoutFilter = findViewById(R.id.acvYear)
        return OsagoHelper.isDiagnosticCardNeeded(acvYear.text.toString())
    }

    /**
     * The icon shows only when saved cars exist and the document type is 1.
     */
    open fun updateCarDocNumberIcon() {
        findViewById<TextInputEditTextWithIcon>(R.id.tilCarDocNumber).setIconVisible(!isFirstOpen && vehicle.documentType == 1)
    }

    /**
     * Example: type 2 allows 15 characters; types 0 and 1 allow 10.
     */
    fun updateCarDocNumberLength() {
        findViewById<TextInputEditTextWithIcon>(R.id.tilCarDocNumber).setCountWriteSymbols(if (2 == vehicle.documentType) 15 else 10)
    }

    /**
     * Resetting the number error matters because the new type can change the allowed length. The
     * button state and icon are refreshed last, after the vehicle and views agree.
     */
    open fun setDocumentType(docType: Int) {
        vehicle.documentType = docType
        findViewById<BorderLayoutIcon>(R.id.fliDocType).info = getDocTypeName()
        updateCarDocNumberLength()
        findViewById<TextInputEditTextWithIcon>(R.id.tilCarDocNumber).resetError(R.id.tilCarDocNumber)
        updateButtonState()
        updateCarDocNumberIcon()
    }

    /**
     * Type 0 and type 2 have their own strings. Type 1 and any unknown value use the Sts string;
     * cancelCalculation reverses this mapping.
     */
    fun getDocTypeName(): String {
        val resID = when (vehicle.documentType) {
            0 -> R.string.OsagoDocTypePtsShort
            2 -> R.string.OsagoDocTypeEPtsShort
            else -> R.string.OsagoDocTypeStsShort
        }
        return getString(resID)
    }

    /**
     * The type code is parsed back from the display text through Vehicle.getTypeCode, so typeInfo
     * must be one of the names it knows.
     */
    open fun setVehicleType(typeInfo: String) {
        findViewById<BorderLayoutIcon>(R.id.fliAutoType).info = typeInfo
        vehicle.type = Vehicle.getTypeCode(applicationContext, typeInfo)
        updateButtonState()
    }

    /**
     * The document number keeps its cursor at the end. The plate is set directly and gets no
     * cursor handling.
     */
    open fun setStsAndNumber(sts: String, number: String) {
        findViewById<TextInputEditTextWithIcon>(R.id.tilCarDocNumber).setTextAndPutCursorAtTheEnd(sts)
        findViewById<TextInputEditTextWithIcon>(R.id.tilCarNumber).text = number
    }

    /**
     * vehicleChecked latches true, so trackCarSelected fires at most once per activity instance.
     */
    fun checkVehicleFilled() {
        if (!vehicleChecked && !TextUtils2.isEmpty(vehicle.model) && !TextUtils2.isEmpty(vehicle.brand)) {
            vehicleChecked = true
            Analytics.trackCarSelected()
        }
    }

    override fun isFormValid(showError: Boolean): Boolean {
        // Empties fieldTops so no entries remain from a previous pass.
        fieldTops.clear()
        // checksPassed is passed through every checkField so a later success cannot undo an
        // earlier failure. Each validator is evaluated as an argument first, so every field still
        // runs its own check and can show its error.
        var checksPassed = true
        checksPassed =
            checkField(
                findViewById(R.id.fliAutoBrand),
                checksPassed,
                findViewById<BorderLayoutIcon>(R.id.fliAutoBrand).validateValue()
            )
        checksPassed =
            checkField(
                findViewById(R.id.fliAutoModel),
                checksPassed,
                findViewById<BorderLayoutIcon>(R.id.fliAutoModel).validateValue()
            )
        checksPassed =
            checkField(
                findViewById(R.id.tilCarPower),
                checksPassed,
                findViewById<TextInputLayoutSis>(R.id.tilCarPower).validate(
                    getString(R.string.OsagoAutoPowerMistake)
                )
            )
        // The plate is not validated again here; only the view's current error state is used.
        checksPassed =
            checkField(
                findViewById(R.id.tilCarNumber),
                checksPassed,
                !findViewById<TextInputEditTextWithIcon>(R.id.tilCarNumber).hasError()
            )
        checksPassed =
            checkField(
                findViewById(R.id.tilCarDocNumber),
                checksPassed,
                findViewById<TextInputEditTextWithIcon>(R.id.tilCarDocNumber).validate(
                    getString(R.string.OsagoCarRegDocNumberMistake)
                )
            )
        // checkVin(true) also puts the VIN error message on fliIconVin when the check fails.
        checksPassed =
            checkField(
                findViewById(R.id.fliIconVin),
                checksPassed,
                checkVin(true)
            )
        checksPassed =
            checkField(
                findViewById(R.id.fliDocDate),
                checksPassed,
                findViewById<BorderLayoutIcon>(R.id.fliDocDate).validateValue()
            )
        checksPassed =
            checkField(
                findViewById(R.id.insureDate),
                checksPassed,
                findViewById<BorderLayoutIcon>(R.id.insureDate).validateValue()
            )
        checksPassed =
            checkField(
                findViewById(R.id.tilYear),
                checksPassed,
                findViewById<TextInputLayoutSis>(R.id.tilYear).validate(
                    getString(
                        R.string.OsagoAutoYearHint
                    )
                )
            )
        checksPassed =
            checkField(
                findViewById(R.id.fliDocType),
                checksPassed,
                findViewById<BorderLayoutIcon>(R.id.fliDocType).validateValue()
            )
        checksPassed =
            checkField(
                findViewById(R.id.cityInfoCar),
                checksPassed,
                findViewById<BorderLayoutCity>(R.id.cityInfoCar).validateValue()
            )
        // The three card fields are checked, through checkFieldAndRecord, only while the year
        // needs the card, the same condition that controls their visibility.
        if (isDiagnosticCardNeeded()) {
            checksPassed = checkFieldAndRecord(
                findViewById(R.id.tilIconDiagnosticCard), checksPassed,
                findViewById<TextInputEditTextWithIcon>(R.id.tilIconDiagnosticCard).validate(
                    getString(R.string.OsagoCarDiagnosticCardMistake)
                ),
                true, true
            )
            checksPassed = checkFieldAndRecord(
                findViewById(R.id.fliDiagnosticDate),
                checksPassed,
                findViewById<BorderLayoutIcon>(R.id.fliDiagnosticDate).validateValue(),
                true, true
            )
            checksPassed = checkFieldAndRecord(
                findViewById(R.id.fliDiagnosticDateStart),
                checksPassed,
                findViewById<BorderLayoutIcon>(R.id.fliDiagnosticDateStart).validateValue(),
                true, true
            )
        }
        checksPassed =
            checkField(
                findViewById(R.id.fliPurposes),
                checksPassed,
                findViewById<BorderLayoutIcon>(R.id.fliPurposes).validateValue()
            )
        // Even when every field passes, a server error still blocks, apart from the 207/208 case
        // that hasServerError lets through.
        val valid = checksPassed && !hasServerError()

        // Receives the final result and the showError flag along with the scroll container.
        scrollToSavedPosition(valid, findViewById(R.id.autoLayout), showError)

        return valid
    }

    fun checkVin(showError: Boolean): Boolean {
        // Passes only when vehicle.isValidVin is true and the field has no errorInfo. Example: a
        // valid VIN with an error still shown from the server returns false.
        if (vehicle.isValidVin(applicationContext)) {
            if (TextUtils2.isEmpty(findViewById<BorderLayoutIcon>(R.id.fliIconVin).errorInfo)) {
                findViewById<BorderLayoutIcon>(R.id.fliIconVin).clearError()
                return true
            }
        }
        // With showError false, a failure leaves the field as it is, so areFieldsValid can call
        // this without showing anything.
        if (showError) {
            findViewById<BorderLayoutIcon>(R.id.fliIconVin).setError(
                getString(R.string.OsagoAutoVinMistake))
        }
        return false
    }

    /**
     * Checks the same fields as isFormValid but shows no errors. checkVin(false) only clears an
     * error, never sets one.
     */
    override fun areFieldsValid(): Boolean {
        // && stops at the first false, so once one check fails, the later ones, checkVin included,
        // are not called.
        var ready = findViewById<TextInputEditTextWithIcon>(R.id.tilCarDocNumber).isValid &&
                findViewById<TextInputLayoutSis>(R.id.tilCarPower).isValidAndComplete() &&
                checkVin(false) &&
                findViewById<BorderLayoutIcon>(R.id.fliDocDate).hasRequiredError() &&
                findViewById<BorderLayoutIcon>(R.id.insureDate).hasRequiredError() &&
                findViewById<TextInputLayoutSis>(R.id.tilYear).isValidAndComplete() &&
                findViewById<BorderLayoutIcon>(R.id.fliDocType).hasRequiredError() &&
                findViewById<BorderLayoutIcon>(R.id.fliAutoBrand).hasRequiredError() &&
                findViewById<BorderLayoutIcon>(R.id.fliAutoModel).hasRequiredError() &&
                findViewById<BorderLayoutIcon>(R.id.fliPurposes).hasRequiredError() &&
                findViewById<BorderLayoutCity>(R.id.cityInfoCar).hasRequiredError() &&
                !hasServerError()
        // The card fields count only while the year needs them.
        if (isDiagnosticCardNeeded()) {
            ready = ready &&
                    findViewById<TextInputEditTextWithIcon>(R.id.tilIconDiagnosticCard).isValid &&
                    findViewById<BorderLayoutIcon>(R.id.fliDiagnosticDate).hasRequiredError() &&
                    findViewById<BorderLayoutIcon>(R.id.fliDiagnosticDateStart).hasRequiredError()
        }
        return ready
    }

    override fun submitPolicy() {
        // Copies the views into vehicle and request before the plate check and before the Owner
        // step reads the request.
        cancelCalculation()
        // If the calculator asks for the plate to be confirmed, only the dialog is shown, and the
        // step and AppsFlyer event do not run here.
        if (calculator.shouldConfirmLicensePlate(findViewById<TextInputEditTextWithIcon>(R.id.tilCarNumber).text)) {
            LicensePlateDialog.show(this, 1)
        } else {
            calculator.openStep(this, CalculationRequest.RequestStep.Owner)
            AppsFlyerLib.getInstance().logEvent(appContext, "full/car/next", null)
        }
    }

    override fun onInvalid(viewID: Int) {
        // Each field matches the same code populateForm shows on it, so changing that field marks
        // its server error fixed. Brand (209), model (210) and purpose (106) are handled in the
        // launchers and onIconClick.
        if (hasServerError()) {
            when (viewID) {
                R.id.tilYear -> if (serverError!!.errorCode == 203) {
                    errorFix = true
                }
                R.id.tilCarNumber -> if (serverError!!.errorCode == 201) {
                    errorFix = true
                }
                R.id.fliDocDate -> if (serverError!!.errorCode == 206) {
                    errorFix = true
                }
                R.id.fliIconVin -> if (serverError!!.errorCode == 204) {
                    errorFix = true
                }
                R.id.insureDate -> if (serverError!!.errorCode == 101) {
                    errorFix = true
                }
                R.id.tilCarDocNumber -> if (serverError!!.errorCode == 205) {
                    errorFix = true
                }
                R.id.tilCarPower -> if (serverError!!.errorCode == 202) {
                    errorFix = true
                }
                R.id.tilIconDiagnosticCard -> if (serverError!!.errorCode == 207) {
                    errorFix = true
                }
                R.id.fliDiagnosticDate -> if (serverError!!.errorCode == 208) {
                    errorFix = true
                }
                R.id.fliDiagnosticDateStart -> if (serverError!!.errorCode == 211) {
                    errorFix = true
                }
            }
        }
        super.onInvalid(viewID)
        // Changing the year can change whether the card section is needed.
        if (viewID == R.id.tilYear) {
            updateDiagnosticCardVisibility()
        }
        if (viewID == R.id.insureDate) {
            AppsFlyerLib.getInstance().logEvent(appContext, "full/insuranseDate/next", null)
        }
    }

    override fun cancelCalculation() {
        // Copies every view back into vehicle and request before the superclass runs, so the
        // request holds what is on screen.
        vehicle.brand =
            findViewById<BorderLayoutIcon>(R.id.fliAutoBrand).info
        vehicle.model =
            findViewById<BorderLayoutIcon>(R.id.fliAutoModel).info
        vehicle.power =
            findViewById<TextInputLayoutSis>(R.id.tilCarPower).text
        vehicle.licensePlate =
            findViewById<TextInputEditTextWithIcon>(R.id.tilCarNumber).text
        vehicle.documentNumber =
            findViewById<TextInputEditTextWithIcon>(R.id.tilCarDocNumber).text
        vehicle.diagnosticCard =
            findViewById<TextInputEditTextWithIcon>(R.id.tilIconDiagnosticCard).text
        vehicle.year =
            findViewById<AutoCompleteViewWithoutFilter>(R.id.acvYear).text.toString()
        val docTypeString = findViewById<BorderLayoutIcon>(R.id.fliDocType).info

        // Reverses getDocTypeName by comparing display strings. Example: the EPts string gives 2,
        // and any text matching neither string gives 1.
        val docTypeInt = when (docTypeString) {
            getString(R.string.OsagoDocTypePtsShort) -> 0
            getString(R.string.OsagoDocTypeEPtsShort) -> 2
            else -> 1
        }

        vehicle.documentType = docTypeInt

        vehicle.type = Vehicle.getTypeCode(
            appContext,
            findViewById<BorderLayoutIcon>(R.id.fliAutoType).info
        )
        vehicle.documentDate =
            findViewById<BorderLayoutIcon>(R.id.fliDocDate).info
        vehicle.diagnosticCardDate=
            findViewById<BorderLayoutIcon>(R.id.fliDiagnosticDate).info
        vehicle.diagnosticCardStartDate=
            findViewById<BorderLayoutIcon>(R.id.fliDiagnosticDateStart).info
        vehicle.mileage = findViewById<TextInputLayoutSis>(R.id.tilCarMilage).text
        request.date = findViewById<BorderLayoutIcon>(R.id.insureDate).info
        super.cancelCalculation()
    }

    override fun onIconClick(viewID: Int) {
        when (viewID) {
            R.id.fliAutoBrand -> {
                resultLauncherBrand.launch(
                    ActivityOsagoCar_.createIntentBuilder(this)
                        .withModel(false)
                        .get()
                )

            }
            R.id.fliAutoModel -> {
                // A model can be chosen only when both the brand text and vehicle.brandId are set;
                // otherwise a toast asks for the brand first.
                val brandId = vehicle.brandId
                if (
                    TextUtils2.isEmpty(findViewById<BorderLayoutIcon>(R.id.fliAutoBrand).info)
                    || TextUtils2.isEmpty(brandId)
                ) {
                    Toast.makeText(
                        applicationContext,
                        R.string.OsagoAutoBrandToast,
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    resultLauncherModel.launch(
                        ActivityOsagoCar_.createIntentBuilder(this)
                            .withModel(true)
                            .withBrandId(brandId)
                            .get()
                    )
                }
            }
            R.id.fliDocType -> {
                // Changing the document type counts as fixing a server error 205 on the document
                // number, so that error is cleared before the dialog opens.
                if (serverError != null && serverError!!.errorCode == 205) {
                    errorFix = true
                    findViewById<TextInputEditTextWithIcon>(R.id.tilCarDocNumber).resetError(R.id.tilCarDocNumber)
                }
                DocTypeDialog.show(this)
            }
            R.id.fliAutoType -> {
                VehicleTypeDialog.show(this)

            }
            R.id.tilCarDocNumber -> {
                StsPickerDialog.show(this)
            }
            R.id.fliPurposes -> {
                resultLauncherPurpose.launch(
                    ActivityOsagoPurposes_.newBuilder(this)
                        .setCurPurpose(request.purpose)
                        .get()
                )
                // errorFix is set as soon as the picker opens, before any result comes back.
                if (serverError != null && serverError!!.errorCode == 106) {
                    errorFix = true
                }

            }
            R.id.cityInfoCar -> {
                resultLauncherCity.launch(
                    ActivityOsagoCity_.intentBuilder(this).setType(
                        3
                    ).get()
                )

            }
            R.id.fliIconVin -> {
                resultLauncherVin.launch(ActivityOsagoVin_.builder(this).get())
            }
            R.id.tilIconDiagnosticCard -> {
                Analytics.trackHelpOpened("Диагностическая карта")
                DialogHelper.showMessageWithPicture(
                    this,
                    4
                )
            }
        }
    }

    /**
     * Matches the ids of the four radio buttons; any other id changes nothing.
     */
    override fun onCheckedChanged(radioGroup: RadioGroup, i: Int) {
        when (i) {
            R.id.rbHardFinesNo -> request.isViolations = false
            R.id.rbHardFinesYes -> request.isViolations = true
            R.id.rbUseNoTrailer -> request.isUseTrailer = false
            R.id.rbUseTrailer -> request.isUseTrailer = true
        }
    }

    companion object {

        /**
         * Does nothing when the intent is null or any of the name, id and companies extras is
         * missing.
         */
        fun applyBrandResult(
            intent: Intent?, vehicle: Vehicle,
            fliAutoBrand: BorderLayoutIcon,
            fliAutoModel: BorderLayoutIcon,
            activityOsagoCommon: ActivityOsagoCommon
        ) {
            intent?.apply {
                val brand = getStringExtra("model_result")
                val brandID = getStringExtra("model_id")
                val companiesModelList = getStringArrayListExtra("model_companies")

                val resultOK: Boolean =
                    !TextUtils2.isEmpty(brand) && companiesModelList != null && !TextUtils2.isEmpty(brandID)

                // Example: the same brand, id and company list as already stored give no change,
                // so the model is not cleared.
                if (resultOK && (brand != vehicle.brand || brandID != vehicle.brandId
                            || vehicle.companiesMarkList != companiesModelList)
                ) {

                    vehicle.brand = brand
                    vehicle.brandId = brandID
                    vehicle.companiesMarkList = companiesModelList

                    // A new brand makes the stored model invalid, so the model data and the model
                    // field text are cleared and its hint is updated.
                    vehicle.clearAutoModel(true)
                    fliAutoBrand.info = brand
                    fliAutoBrand.clearError()
                    fliAutoModel.clearText()
                    fliAutoModel.updateHint()
                    activityOsagoCommon.updateButtonState()
                }

            }
        }

        /**
         * A result is accepted when it has a model name and a companies list. The model id extra
         * is optional.
         */
        fun applyModelResult(
            intent: Intent?, vehicle: Vehicle,
            fliAutoModel: BorderLayoutIcon, activityOsagoCommon: ActivityOsagoCommon
        ) {
            intent?.apply {
                val model = getStringExtra("model_result")
                val companiesModelList: ArrayList<String>? =
                    getStringArrayListExtra("model_companies")

                val resultOK: Boolean = !TextUtils2.isEmpty(model) && companiesModelList != null

                // Comparing the lists with != uses equals, so a list with the same contents counts
                // as unchanged.
                if (resultOK && (model != vehicle.model || vehicle.companiesModelList != companiesModelList)
                ) {
                    vehicle.model = model
                    vehicle.modelID = getStringExtra("model_id") ?: ""

                    vehicle.companiesModelList = companiesModelList

                    vehicle.clearAutoModel(false)
                    fliAutoModel.info = model
                    fliAutoModel.clearError()
                    activityOsagoCommon.updateButtonState()
                }
            }
            // Runs even when the intent is null or the result was rejected: the field is refreshed
            // from vehicle.model, its error cleared and the button state updated.
            val model = vehicle.model
            vehicle.model = model
            fliAutoModel.info = model
            fliAutoModel.clearError()
            activityOsagoCommon.updateButtonState()
        }
    }
}
