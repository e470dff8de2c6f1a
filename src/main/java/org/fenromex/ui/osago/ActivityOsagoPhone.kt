/*
 * Confirms the user's phone number with a code, or restarts the code request when the number has
 * been edited. The first fresh creation stores the session's phone as originalPhone. Every later
 * decision compares the phone field against that value. When they match, the code field is enabled
 * and goNext returns the code as the result. When they differ, the code field is disabled, and
 * goNext saves the new number to the request and reopens ActivityOsagoAdvInfo_ with retry_check.
 * The typed code survives recreation through savedCode.
 */
package main.java.org.fenromex.ui.osago

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import common.Analytics
import common.OnKeyboardOpenListener
import common.OsagoHelper
import common.SisUtils
import app.core.StringUtils as TextUtils2
import kotlinx.android.synthetic.main.osago_phone.*
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.InstanceState
import org.fenromex.R

@EActivity(R.layout.osago_phone)
open class ActivityOsagoPhone : ActivityOsagoCommon() {

    lateinit var btnNext: Button
    /**
     * Only assigned on a fresh creation, and becomes an empty string when the session has no
     * phone.
     */
    @JvmField var originalPhone: String? = null

    /**
     * Shown in the description text only when it is not empty.
     */
    @InstanceState
    @JvmField protected var confirmPhone = ""

    @InstanceState
    @JvmField protected var savedCode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) OsagoHelper.setActive(this, true)
        else originalPhone = OsagoHelper.getSession(applicationContext).request.phone ?: ""
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // сохранение введённых данных
        savedCode = etCodeFilled.text.toString()
    }

    override fun onStart() {
        super.onStart()
        OsagoHelper.setActive(this, false)
    }

    @SuppressLint("InflateParams")
    @AfterViews
    fun setupViews() {
        Analytics.sendScreen(applicationContext, screenName, "ОСАГО/Подробный расчёт/Подтверждение телефона/")
        setScreenTitle(getString(R.string.OsagoPhoneTitle))

        setupNextButton()

        if (!TextUtils2.isEmpty(confirmPhone)) {
            tvPhoneConfirm.text = getString(R.string.OsagoPhoneDescFormat, confirmPhone)
        }

        // Assigned before the text watcher is attached, because onPhoneTextChanged reads this
        // lateinit field.
        btnNext = nextButton as Button

        // ввод телефона
        tilPhoneFilled.bindInternal(R.id.tilPhoneFilled, etPhoneFilled, request.phone, this, true, true)
        tilCodeFilled.bind(R.id.tilCodeFilled, etCodeFilled, savedCode, this)

        etPhoneFilled.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable) {
                onPhoneTextChanged(editable.toString())
            }
        })

        refreshButtonState()

        SisUtils.setKeyboardVisibilityListener(this, object : OnKeyboardOpenListener {
            override fun onKeyboardVisibilityChanged(opened: Boolean) {
                if (opened && etCodeFilled.hasFocus()) {
                    applyBottomPadding(nsvPhone)
                }
            }
        })
    }

    /**
     * Checks the current button label so each direction switches only once. Restoring the original
     * number re-enables the code field and shows the send-code label. Editing it away disables the
     * code field and shows the get-code label.
     */
    fun onPhoneTextChanged(newText: String) {
        if (isPhoneUnchanged) {
            if (btnNext.text == getString(R.string.OsagoGetCode)) {
                tilCodeFilled.isEnabled = true
                btnNext.text = getString(R.string.OsagoSendCode)
            }
        } else {
            if (btnNext.text == getString(R.string.OsagoSendCode)) {
                tilCodeFilled.isEnabled = false
                btnNext.text = getString(R.string.OsagoGetCode)
            }
        }
    }

    /**
     * Both branches finish this screen. Only the unchanged-phone branch sets a result, with the
     * code under "code".
     */
    override fun goNext() {
        val intent = Intent()

        if (isPhoneUnchanged) {
            // если телефон не изменился
            Analytics.trackCodeConfirmed()
            intent.putExtra("code", etCodeFilled.text.toString())
            setResult(Activity.RESULT_OK, intent)
        } else {
            // если телефон изменился, запрашиваем код заново
            request.phone = etPhoneFilled.text.toString()

            val retryIntent = ActivityOsagoAdvInfo_.intent(this).get()
            // CLEAR_TOP reuses an existing ActivityOsagoAdvInfo_ in the task and closes the
            // activities above it.
            retryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            retryIntent.putExtra("retry_check", true)
            startActivity(retryIntent)
            Analytics.trackCodeRequested()
        }

        finish()
    }


    /**
     * The code must pass only while the phone is unchanged. Because || evaluates left first, the
     * code field is still validated and can show its error after the phone changes. If the phone
     * itself fails, the code is never validated.
     */
    override fun validateForm(smooth: Boolean): Boolean {
        var valid: Boolean

        valid = tilPhoneFilled.validate(getString(R.string.OsagoPhoneEmpty))

        return valid && (tilCodeFilled.validate(getString(R.string.OsagoPhoneCodeMistake)) || !isPhoneUnchanged)
    }

    /**
     * Applies the same rule as validateForm, but reads the fields' isValid values instead of
     * validating them again.
     */
    override fun isFormReady(): Boolean {
        return tilPhoneFilled.isValid && (tilCodeFilled.isValid || !isPhoneUnchanged)
    }

    override fun cancelCalculation() {
        // The edited phone goes into the request before cancelling, whether or not a code was
        // sent.
        request.phone = etPhoneFilled.text.toString()
        super.cancelCalculation()
    }

    /**
     * An exact string comparison, so any character difference from originalPhone counts as a
     * change.
     */
    private val isPhoneUnchanged: Boolean
        get() = originalPhone.equals(etPhoneFilled.text.toString())
}
