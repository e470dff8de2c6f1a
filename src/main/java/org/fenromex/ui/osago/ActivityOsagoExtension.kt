/*
 * Lets the user review and complete the data for extending an OSAGO policy order, using the stored
 * extension order from OsagoHelper. setupViews loads that order into extensionInfo, binds the
 * fields and hides sections the order already covers, recording this in the show flags that
 * cancelCalculation, areFieldsValid and isFormValid honour. submitPolicy writes the fields back
 * through cancelCalculation and opens the offer screen. Any error that screen returns becomes
 * serverError, which showServerError places on the field matching its code and onCleared drops
 * when that field is cleared. offerLauncher is lateinit, so registerResultLaunchers has to run
 * before submitPolicy.
 */
package main.java.org.fenromex.ui.osago

import android.content.Intent
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.google.android.material.textfield.TextInputEditText
import org.fenromex.data.ServerError
import org.fenromex.ui.views.TextInputEditTextWithIcon
import org.fenromex.ui.views.TextInputLayoutSis
import org.fenromex.ui.views.border.BorderLayoutIcon
import main.java.org.fenromex.utils.osago.extension.ExtensionInfo
import common.Analytics
import app.core.FragmentHelper as DialogHelper
import app.core.ErrorViewHelper as ErrorCodeChecker
import app.core.KeyboardUtils
import app.core.KeyboardListenerRegistry
import org.fenromex.utils.helper.OsagoHelper
import org.fenromex.ui.activity.osago.ActivityOsagoOffer
import app.core.KeyboardListenerRegistry.Listener as KeyboardVisibilityListener
import common.NumberParser
import androidx.activity.result.ActivityResultLauncher
import app.core.OsagoFinishEvent as RetryFinishEvent
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult as StartActivityForResultContract
import org.fenromex.R
import org.fenromex.ui.activity.osago.ActivityOsagoCommon

open class ActivityOsagoExtension : ActivityOsagoCommon(), TextInputEditTextWithIcon.IconClickListener {
    /**
     * Set by setupViews and written back by cancelCalculation, so cancelCalculation and
     * submitPolicy need setupViews to have run first or this lateinit property throws on access.
     */
    lateinit var extensionInfo: ExtensionInfo
    /**
     * These flags start true and setupViews clears each one when its section is hidden.
     * cancelCalculation, areFieldsValid and isFormValid skip any section whose flag is false.
     */
    var showDiagnosticCard = true
    var showCarNumber = true
    var showOwnerPassport = true
    var showInsurerPassport = true
    /**
     * Assigned in registerResultLaunchers; submitPolicy launches the offer screen through it, and
     * its callback is the only place in this class that sets serverError from a result.
     */
    private lateinit var offerLauncher: ActivityResultLauncher<Intent>

    /**
     * While this is true, areFieldsValid and isFormValid both return false, whatever the fields
     * hold.
     */
    override fun hasServerError(): Boolean = serverError != null

    /**
     * Loads the stored order, binds every visible field to its value, hides sections the order
     * already has, then places any pending server error and hooks up keyboard scrolling.
     */
    open fun setupViews() {
        Analytics.sendScreenView(applicationContext, restored, "ОСАГО/Продление/Ввод/")
        setToolbarTitle(getString(R.string.OsagoConfirmDataUpdateToolbar))
        setupNextButton()
        // Every bind and date call below reads from this, so it has to come first.
        extensionInfo = OsagoHelper.getInstance(this).getExtensionOrder().extensionInfo
        // The stored date is passed both as the shown value and as the limit argument.
        findViewById<BorderLayoutIcon>(R.id.insureDate).setValueWithDateLimit(R.id.insureDate, extensionInfo.date, this, extensionInfo.date, 0)
        findViewById<TextInputLayoutSis>(R.id.tilMail).bindInput(R.id.tilMail, findViewById(R.id.etMail), extensionInfo.email, this)
        findViewById<TextInputLayoutSis>(R.id.tilPhone).bindInput(R.id.tilPhone, findViewById(R.id.etPhone), extensionInfo.phone, this)
        // Unlike the other flags, this one comes straight from the vehicle data, so it may remain
        // true.
        showDiagnosticCard = extensionInfo.vehicle.needUpdateDiagnosticCard
        // When a number already exists, the field is hidden and showCarNumber is cleared, so
        // cancelCalculation leaves licensePlate as stored.
        if (extensionInfo.existNumber) {
            findViewById<TextInputEditTextWithIcon>(R.id.tilCarNumber).visibility = View.GONE
            showCarNumber = false
        } else {
            // No icon listener is passed here, so onIconClick never hears from the car number
            // field.
            findViewById<TextInputEditTextWithIcon>(R.id.tilCarNumber).bind(R.id.tilCarNumber, extensionInfo.vehicle.licensePlate, this, null, true)
        }
        if (extensionInfo.existPassportOwnerDate) {
            showOwnerPassport = false
            findViewById<LinearLayout>(R.id.layoutOwnerInfo).visibility = View.GONE
        } else {
            findViewById<BorderLayoutIcon>(R.id.calendarOwnerPassportDate).setValueWithDateLimit(R.id.calendarOwnerPassportDate, extensionInfo.owner.passportDate, this, extensionInfo.owner.passportDate, 0)
        }
        if (extensionInfo.existPassportInsurerDate) {
            showInsurerPassport = false
            findViewById<LinearLayout>(R.id.layoutInsurer).visibility = View.GONE
        } else {
            findViewById<BorderLayoutIcon>(R.id.calendarInsurerPassportDate).setValueWithDateLimit(R.id.calendarInsurerPassportDate, extensionInfo.insurer.passportDate, this, extensionInfo.insurer.passportDate, 0)
        }
        if (showDiagnosticCard) {
            // This activity is passed as the icon listener, which is what routes icon taps to
            // onIconClick.
            findViewById<TextInputEditTextWithIcon>(R.id.tilIconDiagnosticCard).bind(R.id.tilIconDiagnosticCard, extensionInfo.vehicle.diagnosticCard, this, this, true)
            findViewById<TextInputEditTextWithIcon>(R.id.tilIconDiagnosticCard).setInputType(InputType.TYPE_CLASS_NUMBER)
            findViewById<BorderLayoutIcon>(R.id.fliDiagnosticDate).setValueWithDateLimit(R.id.fliDiagnosticDate, extensionInfo.vehicle.diagnosticCardDate, this, extensionInfo.vehicle.diagnosticCardDate, 0)
            findViewById<BorderLayoutIcon>(R.id.fliDiagnosticDateStart).setValueWithDateLimit(R.id.fliDiagnosticDateStart, extensionInfo.vehicle.diagnosticCardDateStart, this, extensionInfo.vehicle.diagnosticCardDateStart, 0)
        } else {
            findViewById<TextInputEditTextWithIcon>(R.id.tilIconDiagnosticCard).visibility = View.GONE
            findViewById<BorderLayoutIcon>(R.id.fliDiagnosticDate).visibility = View.GONE
            findViewById<BorderLayoutIcon>(R.id.fliDiagnosticDateStart).visibility = View.GONE
            // The vehicle title is hidden only when both the diagnostic fields and the car number
            // are hidden, since nothing would be left under it.
            if (!showCarNumber) {
                findViewById<TextView>(R.id.layoutTsTitle).visibility = View.GONE
            }
        }
        // This runs after all binds, so the field an error code points to is already filled.
        showServerError()
        // When the keyboard opens over one of the text fields, the form scroll view is scrolled so
        // the field stays reachable.
        KeyboardListenerRegistry.register(this, object : KeyboardVisibilityListener {
            override fun onVisibilityChanged(isOpen: Boolean) {
                // The diagnostic card field is checked whether or not the keyboard is open
                if (isOpen && (findViewById<TextInputEditText>(R.id.etMail).hasFocus() || findViewById<TextInputEditText>(R.id.etPhone).hasFocus() || findViewById<TextInputEditTextWithIcon>(R.id.tilCarNumber).editText.hasFocus()) || findViewById<TextInputEditTextWithIcon>(R.id.tilIconDiagnosticCard).editText.hasFocus()) {
                    scrollToView(findViewById(R.id.nswExtension))
                }
            }
        })
    }

    /**
     * Maps the error code to a single field, shows the built message there, scrolls to it and
     * refreshes the button. For example, code 104 puts the message on tilPhone. With no pending
     * error, it only calls updateButtonState.
     */
    open fun showServerError() {
        serverError?.let { error ->
            val msg = error.errorText
            val code = error.errorCode
            // The message shown comes from ErrorViewHelper using the code and server text, not the
            // raw text alone.
            val fixedMessage = ErrorCodeChecker.buildErrorMessage(this, code, msg, 0)
            // Set inside each branch through also, so after the when it tells whether the code
            // matched a field.
            var view: ViewGroup? = null
            when (code) {
                101 -> findViewById<BorderLayoutIcon>(R.id.insureDate).also { view = it }.setError(fixedMessage)
                102 -> findViewById<TextInputLayoutSis>(R.id.tilMail).also { view = it }.setError(fixedMessage)
                104 -> findViewById<TextInputLayoutSis>(R.id.tilPhone).also { view = it }.setError(fixedMessage)
                201 -> findViewById<TextInputEditTextWithIcon>(R.id.tilCarNumber).also { view = it }.showError(fixedMessage)
                207 -> findViewById<TextInputEditTextWithIcon>(R.id.tilIconDiagnosticCard).also { view = it }.showError(fixedMessage)
                208 -> findViewById<BorderLayoutIcon>(R.id.fliDiagnosticDate).also { view = it }.setError(fixedMessage)
                211 -> findViewById<BorderLayoutIcon>(R.id.fliDiagnosticDateStart).also { view = it }.setError(fixedMessage)
                289 -> findViewById<BorderLayoutIcon>(R.id.calendarOwnerPassportDate).also { view = it }.setError(fixedMessage)
                300 -> findViewById<BorderLayoutIcon>(R.id.calendarInsurerPassportDate).also { view = it }.setError(fixedMessage)
            }
            if (view != null) {
                NumberParser.scrollToView(findViewById(R.id.nswExtension), view)
                updateButtonState()
            } else {
                // An unknown code has no field to show it on, so the error is dropped and stops
                // blocking areFieldsValid and isFormValid.
                serverError = null
            }
            return
        }
        updateButtonState()
    }

    fun clearServerError() {
        serverError = null
    }

    /**
     * Copies the visible fields back into extensionInfo and saves it. Sections hidden by
     * setupViews are skipped, so their stored values stay unchanged.
     */
    override fun cancelCalculation() {
        extensionInfo.email = findViewById<TextInputLayoutSis>(R.id.tilMail).text
        extensionInfo.phone = findViewById<TextInputLayoutSis>(R.id.tilPhone).text
        extensionInfo.date = findViewById<BorderLayoutIcon>(R.id.insureDate).info
        if (showDiagnosticCard) {
            extensionInfo.vehicle.diagnosticCard = findViewById<TextInputEditTextWithIcon>(R.id.tilIconDiagnosticCard).text
            extensionInfo.vehicle.diagnosticCardDate = findViewById<BorderLayoutIcon>(R.id.fliDiagnosticDate).info
            extensionInfo.vehicle.diagnosticCardDateStart = findViewById<BorderLayoutIcon>(R.id.fliDiagnosticDateStart).info
        }
        if (showCarNumber) {
            extensionInfo.vehicle.licensePlate = findViewById<TextInputEditTextWithIcon>(R.id.tilCarNumber).text
        }
        if (showOwnerPassport) {
            extensionInfo.owner.passportDate = findViewById<BorderLayoutIcon>(R.id.calendarOwnerPassportDate).info
        }
        if (showInsurerPassport) {
            extensionInfo.insurer.passportDate = findViewById<BorderLayoutIcon>(R.id.calendarInsurerPassportDate).info
        }
        val helper = OsagoHelper.getInstance(this)
        // The insurance companies are reread from the stored order and saved unchanged with the
        // updated info.
        helper.saveExtensionInfo(extensionInfo, helper.getExtensionOrder().insuranceCompanies)
    }

    /**
     * Clears the error only when the cleared field matches its code. For example, with code 102,
     * clearing tilMail removes the error, but clearing tilPhone leaves it. An error with code 0 is
     * never cleared here. super.onCleared runs in every case.
     */
    override fun onCleared(viewId: Int) {
        // Drops the server error once the field it points at is edited
        serverError?.takeIf { it.errorCode != 0 }?.let { error ->
            when (viewId) {
                R.id.insureDate -> if (error.errorCode == 101) clearServerError()
                R.id.tilMail -> if (error.errorCode == 102) clearServerError()
                R.id.tilPhone -> if (error.errorCode == 104) clearServerError()
                R.id.tilCarNumber -> if (error.errorCode == 201) clearServerError()
                R.id.fliDiagnosticDateStart -> if (error.errorCode == 211) clearServerError()
                R.id.calendarOwnerPassportDate -> if (error.errorCode == 289) clearServerError()
                R.id.calendarInsurerPassportDate -> if (error.errorCode == 300) clearServerError()
                R.id.tilIconDiagnosticCard -> if (error.errorCode == 207) clearServerError()
                R.id.fliDiagnosticDate -> if (error.errorCode == 208) clearServerError()
            }
        }
        super.onCleared(viewId)
    }

    /**
     * Only the diagnostic card field reacts to a tap; it logs an analytics event and opens a
     * picture dialog.
     */
    override fun onIconClick(viewId: Int) {
        when (viewId) {
            R.id.tilIconDiagnosticCard -> {
                Analytics.sendEvent("Диагностическая карта")
                DialogHelper.showMessageWithPicture(this@ActivityOsagoExtension, 4)
            }
        }
    }

    /**
     * Any such event closes this screen; the event's contents are ignored.
     */
    fun onEvent(@Suppress("UNUSED_PARAMETER") retryFinishEvent: RetryFinishEvent) {
        finish()
    }

    override fun registerResultLaunchers() {
        super.registerResultLaunchers()
        // A non-OK result changes nothing. An OK result with no data or no server_error extra sets
        // serverError to null, so showServerError then only refreshes the button.
        offerLauncher = registerForActivityResult(StartActivityForResultContract()) { result ->
            if (isResultOk(result)) {
                val data = result.data
                // The offer screen hands back the current generation's error type.
                serverError = data?.getParcelableExtra<org.fenromex.data.result.ServerError>("server_error")?.let { ServerError(it.code, it.message) }
                showServerError()
            }
        }
    }

    /**
     * Saves the entered values before launching, so the stored order holds the current input.
     */
    override fun submitPolicy() {
        cancelCalculation()
        // The keys of the stored insurance company map are copied into a new set, which is passed
        // to the offer screen.
        val ids = HashSet<String>()
        OsagoHelper.getInstance(this).getExtensionOrder().insuranceCompanies.keys.forEach { key -> ids.add(key) }
        offerLauncher.launch(
            ActivityOsagoOffer.createIntent(this, ids, 2)
        )
    }

    /**
     * Returns whether the form is ready without showing messages or scrolling. Because &&
     * short-circuits, once ready is false the later mail, phone and passport checks are not
     * queried.
     */
    override fun areFieldsValid(): Boolean {
        var ready = findViewById<TextInputLayoutSis>(R.id.tilMail).isValidAndComplete()
        ready = ready && findViewById<TextInputLayoutSis>(R.id.tilPhone).isValidAndComplete()
        // A pending server error makes the form not ready even when every field passes.
        ready = ready && findViewById<BorderLayoutIcon>(R.id.insureDate).hasRequiredError() && !hasServerError()
        if (showOwnerPassport) {
            ready = ready && findViewById<BorderLayoutIcon>(R.id.calendarOwnerPassportDate).hasRequiredError()
        }
        if (showInsurerPassport) {
            ready = ready && findViewById<BorderLayoutIcon>(R.id.calendarInsurerPassportDate).hasRequiredError()
        }
        if (showDiagnosticCard) {
            // Here ready is placed last in the chain, so all three diagnostic checks are still
            // evaluated after an earlier failure.
            ready = findViewById<TextInputEditTextWithIcon>(R.id.tilIconDiagnosticCard).isValid &&
                findViewById<BorderLayoutIcon>(R.id.fliDiagnosticDate).hasRequiredError() &&
                findViewById<BorderLayoutIcon>(R.id.fliDiagnosticDateStart).hasRequiredError() && ready
        }
        return ready
    }

    /**
     * Validates every visible field, showing messages where needed, then scrolls using the final
     * result. Arguments are evaluated before each checkField call, so every validate runs and
     * shows its message even after an earlier field fails; valid only carries the combined result.
     */
    override fun isFormValid(smoothScroll: Boolean): Boolean {
        // Emptied on every call, so entries from an earlier run do not carry over.
        fieldTops.clear()
        var valid = checkField(
            findViewById<TextInputLayoutSis>(R.id.tilPhone),
            true,
            findViewById<TextInputLayoutSis>(R.id.tilPhone).validate(getString(R.string.OsagoPhoneEmpty))
        )
        valid = checkField(
            findViewById<TextInputLayoutSis>(R.id.tilMail),
            valid,
            findViewById<TextInputLayoutSis>(R.id.tilMail).validate(getString(R.string.OsagoMailMistake))
        )
        // The car number is checked only for an existing error, without a message string, and
        // regardless of showCarNumber.
        valid = checkField(
            findViewById<TextInputEditTextWithIcon>(R.id.tilCarNumber),
            valid,
            !findViewById<TextInputEditTextWithIcon>(R.id.tilCarNumber).hasError()
        )
        if (showDiagnosticCard) {
            valid = checkFieldAndRecord(
                findViewById<TextInputEditTextWithIcon>(R.id.tilIconDiagnosticCard),
                valid,
                findViewById<TextInputEditTextWithIcon>(R.id.tilIconDiagnosticCard).validate(getString(R.string.OsagoCarDiagnosticCardMistake)), true, true
            )
            valid = checkFieldAndRecord(findViewById<BorderLayoutIcon>(R.id.fliDiagnosticDate), valid, findViewById<BorderLayoutIcon>(R.id.fliDiagnosticDate).validateValue(), true, true)
            valid = checkFieldAndRecord(findViewById<BorderLayoutIcon>(R.id.fliDiagnosticDateStart), valid, findViewById<BorderLayoutIcon>(R.id.fliDiagnosticDateStart).validateValue(), true, true)
        }
        if (showOwnerPassport) {
            valid = checkFieldAndRecord(findViewById<BorderLayoutIcon>(R.id.calendarOwnerPassportDate), valid, findViewById<BorderLayoutIcon>(R.id.calendarOwnerPassportDate).validateValue(), true, true)
        }
        if (showInsurerPassport) {
            valid = checkFieldAndRecord(findViewById<BorderLayoutIcon>(R.id.calendarInsurerPassportDate), valid, findViewById<BorderLayoutIcon>(R.id.calendarInsurerPassportDate).validateValue(), true, true)
        }
        // The server error is applied after all field checks, so field messages still appear while
        // it blocks the result.
        valid = valid && !hasServerError()
        scrollToSavedPosition(valid, findViewById<NestedScrollView>(R.id.nswExtension), smoothScroll)
        return valid
    }
}
