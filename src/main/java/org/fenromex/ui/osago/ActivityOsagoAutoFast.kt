/*
 * The fast-calculation vehicle step. openFastCarScreen must run first: it logs analytics, marks
 * the request inexact, aliases request.vehicle and binds the year dropdown and power field to it.
 * It also maps server errors to fields: 202 goes to power and 203 to year. Validation requires
 * both fields and no server error. Submitting writes the input back into the vehicle, then opens
 * the Owner step.
 */
package main.java.org.fenromex.ui.osago

import android.widget.EditText

import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics

import org.fenromex.ui.views.AutoCompleteViewWithoutFilter
import org.fenromex.ui.views.TextInputLayoutSis
import main.java.org.fenromex.utils.osago.calculation.CalculationRequest
import main.java.org.fenromex.utils.osago.calculation.Vehicle

import common.Analytics

import org.fenromex.R
import org.fenromex.ui.activity.osago.ActivityOsagoCommon

open class ActivityOsagoAutoFast : ActivityOsagoCommon() {

    /**
     * The same object as request.vehicle, so the writes in cancelCalculation go straight into the
     * request.
     */
    private lateinit var vehicle: Vehicle

    private val tilYear: TextInputLayoutSis
        get() = findViewById(R.id.tilYear)

    private val tilPowerFilled: TextInputLayoutSis
        get() = findViewById(R.id.tilPowerFilled)

    private val acvYear: AutoCompleteViewWithoutFilter
        get() = findViewById(R.id.acvYear)

    /**
     * Checks completeness only, without showing messages; isFormValid below validates with error
     * texts.
     */
    override fun areFieldsValid(): Boolean = tilPowerFilled.isValidAndComplete() && tilYear.isValidAndComplete() && !hasServerError()

    override fun cancelCalculation() {
        // The current input is copied into the vehicle before the base cancels, so the values are
        // kept in the request.
        vehicle.power = tilPowerFilled.text
        vehicle.year = acvYear.text.toString()
        super.cancelCalculation()
    }

    /**
     * Because of short-circuiting, power is not validated, and shows no error, while the year
     * fails.
     */
    override fun isFormValid(showErrors: Boolean): Boolean = tilYear.validate(getString(R.string.OsagoAutoYearHint)) &&
            tilPowerFilled.validate(getString(R.string.OsagoAutoPowerMistake)) &&
            !hasServerError()

    override fun onInvalid(viewId: Int) {
        if (hasServerError()) {
            // errorFix is set only when the invalid view is the field the server error names. For
            // example, error 202 with the power field invalid sets it, while 202 with the year
            // invalid does not.
            when (serverError!!.errorCode) {
                202 -> if (viewId == R.id.tilPowerFilled) {
                    errorFix = true
                }
                203 -> if (viewId == R.id.tilYear) {
                    errorFix = true
                }
            }
        }

        super.onInvalid(viewId)
    }

    override fun submitPolicy() {
        // Called first so the vehicle holds the entered power and year before the Owner step
        // opens.
        cancelCalculation()
        calculator.openStep(this, CalculationRequest.RequestStep.Owner)
        AppsFlyerLib.getInstance().logEvent(appContext, "fast/car/next", null)
    }

    open fun openFastCarScreen() {
        Analytics.trackScreen(applicationContext, restored, "ОСАГО/Быстрый расчёт/Авто/")

        if (!restored) {
            FirebaseAnalytics.getInstance(applicationContext)
                    .logEvent("osago_fast_calculation_car", null)
        }

        request.exact = 0
        inexact = true
        vehicle = request.vehicle

        setupToolbar(R.string.OsagoAutoTitle, 1, 3, true)
        setupDropdown(tilYear, acvYear, vehicle.year)

        val etPowerFilled = findViewById<EditText>(R.id.etPowerFilled)

        tilPowerFilled.bindInput(R.id.tilPowerFilled, etPowerFilled, vehicle.power, this)

        etPowerFilled.requestFocus()

        // 202 and 203 put the server text on the power and year fields; any other non-zero code
        // sets errorFix without marking a field.
        if (hasServerError()) {
            when (serverError!!.errorCode) {
                // code 0 carries no error
                0 -> {
                }
                202 -> tilPowerFilled.error = serverError!!.errorText
                203 -> tilYear.error = serverError!!.errorText
                else -> errorFix = true
            }
        }

        // Runs after binding and error mapping, so the button reflects the restored values and any
        // server error.
        updateButtonState()
    }
}
