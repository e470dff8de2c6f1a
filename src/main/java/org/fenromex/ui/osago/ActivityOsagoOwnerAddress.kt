/*
 * Collects the street, house and apartment of either the insurer or the owner, depending on
 * insurerMode, and edits that Owner taken from the shared request. setupViews binds the fields to
 * the Owner's stored values and applies any server error to the field it concerns. isFormValid,
 * areFieldsValid and onInvalid then check the fields against that error. cancelCalculation writes
 * the typed text back into the Owner before the base cancel runs.
 */
package main.java.org.fenromex.ui.osago

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import common.Analytics
import app.core.KeyboardListenerRegistry
import org.fenromex.utils.helper.OsagoHelper
import kotlinx.android.synthetic.main.osago_owner_address_new.*
import main.java.org.fenromex.utils.osago.calculation.Owner
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.Extra
import org.fenromex.R
import org.fenromex.ui.activity.osago.ActivityOsagoCommon

@EActivity(R.layout.osago_owner_address_new)

open class ActivityOsagoOwnerAddress : ActivityOsagoCommon() {

    /**
     * Chooses whether request.insurer or request.owner is edited, and which analytics screen name
     * is sent.
     */
    @Extra
    @JvmField var insurerMode: Boolean = false

    /**
     * Replaced in setupViews by the request's insurer or owner, so later writes go to that object.
     */
    var owner = Owner()

    @SuppressLint("InflateParams")
    @AfterViews
    fun setupViews() {
        Analytics.sendScreen(
            applicationContext,
            restored,
            if (insurerMode) "ОСАГО/Подробный расчёт/Адрес страхователя/" else "ОСАГО/Подробный расчёт/Адрес владельца/"
        )
        setToolbarTitle(getString(R.string.OsagoAddressTitle))

        setupNextButton()

        // ввод данных
        owner = if (insurerMode) request.insurer else request.owner

        tilStreet.bindInput(R.id.tilStreet, etStreet, owner.street, this)
        tilHouse.bindInput(R.id.tilHouse, etHouse, owner.house, this)
        tilAppartment.bindInput(R.id.tilAppartment, etAppartment, owner.apartment, this)

        updateButtonState()

        // Server error codes come in pairs per field. For example, 287 or 296 puts the message on
        // the house field. Any other non-zero code sets errorFix instead.
        if (hasServerError()) {
            val code = serverError!!.errorCode
            if (code != 0) {
                val message = serverError!!.errorText
                when (code) {
                    ERROR_CODE_STREET, ERROR_CODE_STREET2 -> tilStreet.error = message
                    ERROR_CODE_HOUSE, ERROR_CODE_HOUSE2 -> tilHouse.error = message
                    ERROR_CODE_APPARTMENT, ERROR_CODE_APPARTMENT2 -> tilAppartment.error = message
                    else -> errorFix = true
                }
                // Validation is queued on the scroll view rather than run inline, and runs without
                // smooth scrolling.
                nswAddress.post { isFormValid(false) }
            }
        }

        // When the keyboard opens while any of the three address fields has focus, the address
        // scroll view is brought into view.
        KeyboardListenerRegistry.register(this, object : KeyboardListenerRegistry.Listener {
            override fun onVisibilityChanged(opened: Boolean) {
                if (opened && (etStreet.hasFocus() || etHouse.hasFocus() || etAppartment.hasFocus())) {
                    scrollToView(nswAddress)
                }
            }
        })

        // Set up front, so leaving this screen by any route reports RESULT_OK.
        setResult(Activity.RESULT_OK)
    }


    override fun isFormValid(smooth: Boolean): Boolean {
        var valid: Boolean

        // Cleared on each pass so entries from an earlier validation do not carry over.
        fieldTops.clear()
        valid = tilStreet.validate(getString(R.string.OsagoAddressStreetMistake))
        // Street is checked before house. The apartment takes no part in validity.
        valid = checkField(tilStreet, true, valid)

        valid =
            checkField(tilHouse, valid, tilHouse.validate(getString(R.string.OsagoAddressHouseMistake)))

        // A pending server error makes the form invalid even when every field passes.
        valid = !hasServerError() && valid
        scrollToSavedPosition(valid, nswAddress, smooth)
        return valid
    }

    override fun areFieldsValid(): Boolean {
        return tilStreet.isValidAndComplete && tilHouse.isValidAndComplete && !hasServerError()
    }

    override fun submitPolicy() {
        finish()
    }

    /**
     * Sets errorFix only when the field reported invalid is the one that the current server error
     * code names. For example, code 288 with tilAppartment sets it, but code 288 with tilStreet
     * does not.
     */
    override fun onInvalid(id: Int) {
        if (hasServerError()) {
            val code = serverError!!.errorCode
            if (code != 0) {
                when (id) {
                    R.id.tilStreet -> if (code == ERROR_CODE_STREET || code == ERROR_CODE_STREET2) errorFix =
                        true
                    R.id.tilHouse -> if (code == ERROR_CODE_HOUSE || code == ERROR_CODE_HOUSE2) errorFix =
                        true
                    R.id.tilAppartment -> if (code == ERROR_CODE_APPARTMENT || code == ERROR_CODE_APPARTMENT2) errorFix =
                        true
                }
            }
        }
        super.onInvalid(id)
    }

    override fun cancelCalculation() {
        // Typed text is copied into owner first, so the base cancel sees the latest values.
        owner.street = tilStreet.text
        owner.house = tilHouse.text
        owner.apartment = tilAppartment.text
        super.cancelCalculation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The restored flag is raised only when the activity is recreated from saved state, and
        // onStart clears it again.
        if (savedInstanceState != null) OsagoHelper.setRestored(this, true)
    }

    override fun onStart() {
        super.onStart()
        OsagoHelper.setRestored(this, false)
    }

    companion object {
        private const val ERROR_CODE_STREET = 286
        private const val ERROR_CODE_HOUSE = 287
        private const val ERROR_CODE_APPARTMENT = 288
        private const val ERROR_CODE_STREET2 = 295
        private const val ERROR_CODE_HOUSE2 = 296
        private const val ERROR_CODE_APPARTMENT2 = 297
    }
}
