/*
 * Drives the prolongation form. setupViews binds the phone, e-mail, birthday and last-policy
 * fields to the shared request. validateForm and isFormReady check those fields, and
 * cancelCalculation writes their values back into the request. goNext opens the offer screen
 * through resultLauncherProlongation. When that screen returns an OK result with a "server_error"
 * extra, the error is kept in serverError4, and showServerError puts it on the field matching its
 * code and scrolls to that field. onClear drops the inherited serverError when the field being
 * cleared matches its code.
 */
package main.java.org.fenromex.ui.osago

import android.content.Intent
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import org.fenromex.data.ServerError
import org.fenromex.ui.views.TextInputLayoutSis
import org.fenromex.ui.views.border.BorderLayoutIcon
import common.Analytics
import o.ErrorCodeChecker
import o.KeyboardVisibility
import o.KeyboardVisibilityListener
import common.NumberParser
import o.ShowOffersEvent
import org.androidannotations.annotations.AfterViews
import org.fenromex.R

/**
 * логика экрана "Пролонгация ОСАГО"
 */
class ActivityOsagoProlongation : ActivityOsagoCommon() {

    /**
     * запрос для результатов из стартуемой активити
     */
    lateinit var resultLauncherProlongation: ActivityResultLauncher<Intent>

    /**
     * наша серверная ошибка доставляется через Extras
     */
    var serverError4: ServerError? = null

    /**
     * Each validate call is evaluated as an argument before isValidField runs, so every field is
     * checked even after an earlier one fails. The accumulated result is passed on as the second
     * argument of each following call.
     */
    override fun validateForm(manual: Boolean): Boolean {
        var valid = isValidField(
            findViewById(R.id.tilPhone),
            true,
            findViewById<TextInputLayoutSis>(R.id.tilPhone).validate(getString(R.string.OsagoPhoneEmpty))
        )
        valid = isValidField(
            findViewById(R.id.tilMail),
            valid,
            findViewById<TextInputLayoutSis>(R.id.tilMail).validate(getString(R.string.OsagoMailMistake))
        )
        valid = isValidField(
            findViewById(R.id.calendarBirthday),
            valid,
            findViewById<BorderLayoutIcon>(R.id.calendarBirthday).isFilled()
        )
        valid = isValidField(
            findViewById(R.id.tilMail),
            valid,
            findViewById<TextInputLayoutSis>(R.id.tilLastPolicy).validate(getString(R.string.OsagoProlongationLastPolicyMistake))
        )
        // Kotlin's infix and does not short-circuit, so isConfirmed runs, and can turn its label
        // red, even when a field is already invalid.
        return valid and isConfirmed()
    }

    /**
     * Returns the checkbox state. When the box is unchecked, it also paints the confirmation label
     * in the error colour, which the checkbox listener in setupViews resets once the box is
     * checked.
     */
    private fun isConfirmed() =
        if (!findViewById<MaterialCheckBox>(R.id.cbConfirmOsago).isChecked) {
            findViewById<TextView>(R.id.tvConfirmOsago).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.errorColor
                )
            )
            false
        } else {
            true
        }

    /**
     * super runs first so the base class launchers are registered as well.
     * registerForActivityResult has to be called before the activity reaches the started state.
     */
    override fun registerResultLauncher() {
        super.registerResultLauncher()

        resultLauncherProlongation = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (isResultOk(result)) {
                // Keeps whatever the offer screen put under "server_error". A missing extra gives
                // null, and showServerError then does nothing.
                serverError4 =
                    result.data?.getParcelableExtra("server_error")

                // Deferred with post, so showServerError runs later from the view's message queue
                // instead of inside the result callback.
                findViewById<TextInputLayoutSis>(R.id.tilMail).post {
                    showServerError()
                }
            }
        }
    }

    /**
     * The result of the offer screen comes back to the callback registered above. The selection
     * set holds the single id "-1" and the request type is 1.
     */
    override fun goNext() {
        resultLauncherProlongation.launch(
            ActivityOsagoOffer_.intent(this)
                .selectedIds(HashSet<String>().apply {
                    add("-1")
                })
                .requestType(1)
                .get()
        )
    }

    /**
     * Only reads the isValid and isComplete flags the fields already hold, plus the checkbox,
     * without showing any errors, unlike validateForm.
     */
    override fun isFormReady(): Boolean {
        // уже валиден?
        if (!findViewById<TextInputLayoutSis>(R.id.tilPhone).isValid)
            return false
        if (!findViewById<TextInputLayoutSis>(R.id.tilMail).isValid)
            return false
        if (!findViewById<TextInputLayoutSis>(R.id.tilLastPolicy).isValid)
            return false
        // The birthday is checked through isComplete here, while validateForm uses isFilled. Once
        // the three text fields and the birthday are done, the result is just the checkbox state.
        if (findViewById<BorderLayoutIcon>(R.id.calendarBirthday).isComplete) {
            return if (!findViewById<MaterialCheckBox>(R.id.cbConfirmOsago).isChecked)
                false
            else
                true
        } else
            return false
    }

    /**
     * The stored error is cleared only when the field being cleared is the one its code belongs
     * to: 293 birthday, 107 last policy, 102 mail, 104 phone. This matches showServerError. For
     * example, clearing the phone while the code is 107 keeps the error. super.onClear runs in
     * every case.
     */
    override fun onClear(currentId: Int) {
        if (hasServerError()) {
            // The !! relies on hasServerError having found a non-null serverError.
            val code = serverError!!.code
            // An error with code 0 is never cleared by any field here.
            if (code != 0) {
                when (currentId) {
                    R.id.calendarBirthday -> {
                        if (code == 293)
                            serverError = null
                    }
                    R.id.tilLastPolicy -> {
                        if (code == 107)
                            serverError = null
                    }
                    R.id.tilMail -> {
                        if (code == 102)
                            serverError = null
                    }
                    R.id.tilPhone -> {
                        if (code == 104)
                            serverError = null
                    }
                }
            }
        }
        super.onClear(currentId)
    }

    /**
     * The current field values are copied into request before the base class cancels, and
     * setupViews binds the fields from these same properties.
     */
    override fun cancelCalculation() {
        request.email = findViewById<TextInputLayoutSis>(R.id.tilMail).text
        request.phone = findViewById<TextInputLayoutSis>(R.id.tilPhone).text
        request.prolongationInsurerBirthday =
            findViewById<BorderLayoutIcon>(R.id.calendarBirthday).info
        request.lastPolicyNumber = findViewById<TextInputLayoutSis>(R.id.tilLastPolicy).text

        super.cancelCalculation()
    }

    /**
     * Closes this screen on any ShowOffersEvent, without looking at its content.
     */
    fun onEvent(event: ShowOffersEvent) {
        finish()
    }

    /**
     * Binds each field to its current request value, so values already in the request refill the
     * form.
     */
    @AfterViews
    fun setupViews() {
        Analytics.trackScreen(applicationContext, tracker, "ОСАГО/Пролонгация/")

        setToolbarTitle(getString(R.string.OsagoProlongationTitle))
        setupNextButton()

        findViewById<TextInputLayoutSis>(R.id.tilMail).bind(
            R.id.tilMail,
            findViewById(R.id.etMail),
            request.email,
            this
        )
        findViewById<TextInputLayoutSis>(R.id.tilPhone).bind(
            R.id.tilPhone,
            findViewById(R.id.etPhone),
            request.phone,
            this
        )

        // The stored birthday is passed twice, once as the current value and once as the reference
        // for the -18 bound that bindWithMax handles.
        findViewById<BorderLayoutIcon>(R.id.calendarBirthday).bindWithMax(
            R.id.calendarBirthday,
            request.prolongationInsurerBirthday,
            this,
            request.prolongationInsurerBirthday,
            -18
        )

        findViewById<TextInputLayoutSis>(R.id.tilLastPolicy).bind(
            R.id.tilLastPolicy,
            findViewById(R.id.etLastPolice),
            request.lastPolicyNumber,
            this
        )

        findViewById<TextInputLayoutSis>(R.id.tilLastPolicy).countWriteSymbols = 13

        // Runs after all bindings so the first button state reflects the pre-filled values.
        refreshButtonState()


        //сделать всё видно
        KeyboardVisibility.setEventListener(this, object : KeyboardVisibilityListener {
            // Bottom padding is added only when the keyboard opens while the mail or phone field
            // has focus. Focus in the last-policy field, or the keyboard closing, changes nothing
            // here.
            override fun onVisibilityChanged(isOpen: Boolean) {
                if (isOpen)
                    if ((findViewById<TextInputEditText>(R.id.etMail).hasFocus() ||
                                findViewById<TextInputEditText>(R.id.etPhone).hasFocus())
                    ) {
                        applyBottomPadding(findViewById<NestedScrollView>(R.id.nswProlongation))
                    }
            }
        })
        findViewById<MaterialCheckBox>(R.id.cbConfirmOsago).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Only checking the box restores the normal label colour. Unchecking leaves it as
                // it is until isConfirmed marks it red. The button state is refreshed either way.
                if (isChecked) {
                    findViewById<TextView>(R.id.tvConfirmOsago).setTextColor(
                        ContextCompat.getColor(
                            this@ActivityOsagoProlongation,
                            R.color.my_primary_text_default_material_light
                        )
                    )
                }
                refreshButtonState()
            }
        })

    }

    /**
     * показать ошибку пришедшую от сервера
     */
    fun showServerError() {
        // Does nothing while serverError4 is null. The text comes from ErrorCodeChecker using the
        // server message. Each when branch returns the field itself through apply, so that field
        // becomes the scroll target.
        serverError4?.let {
            val message = it.message
            val code = it.code
            val formattedMessageWithServer =
                ErrorCodeChecker.getErrorText(context, code, message)

            val viewToObserve: ViewGroup? = when (code) {
                104 -> {
                    findViewById<TextInputLayoutSis>(R.id.tilPhone).apply {
                        setError(
                            formattedMessageWithServer
                        )
                    }
                }
                293 -> {
                    findViewById<BorderLayoutIcon>(R.id.calendarBirthday).apply {
                        setError(
                            formattedMessageWithServer
                        )
                    }
                }
                107 -> {
                    findViewById<TextInputLayoutSis>(R.id.tilLastPolicy).apply {
                        setError(
                            formattedMessageWithServer
                        )
                    }
                }
                102 -> {
                    findViewById<TextInputLayoutSis>(R.id.tilMail).apply {
                        setError(
                            formattedMessageWithServer
                        )
                    }
                }
                else -> null
            }

            // A mapped code scrolls to its field and refreshes the button. For example, code 107
            // sets the error on tilLastPolicy and scrolls nswProlongation to it. Any other code
            // leaves the fields untouched and drops serverError4, so a later call shows nothing.
            if (viewToObserve !== null) {
                NumberParser.scrollToView(
                    findViewById<NestedScrollView>(R.id.nswProlongation),
                    viewToObserve
                )
                refreshButtonState()
            } else // неизвестный код: сбрасываем ошибку
                serverError4 = null

        }
    }
}
