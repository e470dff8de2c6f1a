/*
 * Runs a phone confirmation step for an OSAGO calculation. While the entered phone equals
 * initPhone, the user types a code that goes back to the caller with RESULT_OK; once the phone is
 * edited, the new number is written into calculationRequest and the screen finishes without
 * setting a result. isPhoneUnchanged drives validation, the submit branch and the button label,
 * and a text watcher checks it again after every phone edit. initPhone and the typed code survive
 * recreation through the saved-state bundle.
 */
package org.fenromex.ui.activity.osago

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import app.core.ActivityOsagoPhoneBinding
import app.core.ArticleStorage as AnalyticsHelper
import app.core.KeyboardListenerRegistry
import app.core.StringUtils
import org.fenromex.R
import org.fenromex.ui.activity.AnimationActivity
import org.fenromex.utils.helper.OsagoHelper

class ActivityOsagoPhone : ActivityOsagoCommon() {
    override fun isFormValid(showErrors: Boolean): Boolean {
        // The code field is required only while the phone is unchanged. Because && short-circuits,
        // an invalid phone stops codeLayout.validate from running, so its error is not shown.
        return binding.phoneLayout.validate(getString(R.string.OsagoPhoneEmpty)) && (binding.codeLayout.validate(getString(R.string.OsagoPhoneCodeMistake)) || !isPhoneUnchanged)
    }

    override fun submitPolicy() {
        val intent = Intent()
        // Returning the code and saving a changed phone exclude each other. With an edited phone,
        // finish() runs without setResult, and the number reaches the caller only through
        // calculationRequest.
        if (isPhoneUnchanged) {
            AnalyticsHelper.reportOsagoPhoneCodeSent()
            intent.putExtra("code", binding.codeEdit.text.toString())
            setResult(Activity.RESULT_OK, intent)
        } else {
            calculationRequest.phone = binding.phoneEdit.text.toString()
            AnalyticsHelper.reportOsagoPhoneConfirmedChange()
        }
        finish()
    }

    override fun areFieldsValid(): Boolean {
        // Uses the same rule as isFormValid but reads completeness flags instead of calling
        // validate.
        return binding.phoneLayout.isValidAndComplete && (binding.codeLayout.isValidAndComplete || !isPhoneUnchanged)
    }

    private lateinit var binding: ActivityOsagoPhoneBinding

    private var initPhone: String? = null
    private var companyName: String? = ""
    private var code: String = ""

    override fun releaseHelper() {
        // The phone currently in the field is written into the request before the helper is
        // released, even when the user never submits.
        calculationRequest.phone = binding.phoneEdit.text.toString()
        super.releaseHelper()
    }

    private fun updateCodeButton() {
        if (isPhoneUnchanged) {
            // Checking the current label makes each branch act only on a transition. For example,
            // the second edit of a changed phone finds the label already switched and does
            // nothing.
            if (binding.getCodeButton.text == getString(R.string.OsagoGetCode)) {
                binding.codeLayout.isEnabled = true
                binding.getCodeButton.text = getString(R.string.OsagoSendCode)
            }
        } else {
            if (binding.getCodeButton.text == getString(R.string.OsagoSendCode)) {
                binding.codeLayout.isEnabled = false
                binding.getCodeButton.text = getString(R.string.OsagoGetCode)
            }
        }
    }

    private val isPhoneUnchanged: Boolean
        get() = initPhone.equals(binding.phoneEdit.text.toString())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOsagoPhoneBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AnimationActivity.applyListWidth(applicationContext, binding.coordLayoutPhone)
        AnimationActivity.bindActionBarElevation(supportActionBar, binding.nsvPhone)
        companyName = intent.getStringExtra("company_name")
        if (savedInstanceState != null) {
            restored = true
            initPhone = savedInstanceState.getString("init_phone", "")
            // An empty default gives a restored screen a blank code field instead of null.
            code = savedInstanceState.getString("code", "")
        } else {
            initPhone =
                OsagoHelper.getInstance(applicationContext).getLastCalc().phone ?: ""

        }
        // restored is true here only on the first start after recreation, because onStart clears
        // it.
        AnalyticsHelper.reportIfNotPro(applicationContext, restored, "ОСАГО/Подробный расчёт/Подтверждение телефона/")
        setupToolbarWithTitle(getString(R.string.OsagoPhoneTitle))
        bindNextButton()
        if (!StringUtils.isNullOrEmpty(companyName))
            binding.descText.text = getString(R.string.OsagoPhoneDescFormat, companyName)

        // The field shows the request's phone, which can differ from initPhone; the label is
        // synced with it once the fields are bound.
        binding.phoneLayout.bindInputFull(
            R.id.tilPhoneFilled, binding.phoneEdit,
            calculationRequest.phone,
            this,
            true,
            true,
        )

        binding.codeLayout.bindInput(R.id.tilCodeFilled, binding.codeEdit, code, this)
        binding.phoneEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                updateCodeButton()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        // Run once before any edit, since the field may start with a phone that differs from
        // initPhone.
        updateCodeButton()
        updateButtonState()
        KeyboardListenerRegistry.register(this) { visible ->
            if (visible) {
                // Scrolls only when the code field has focus.
                if (binding.codeEdit.hasFocus())
                    scrollToView(binding.nsvPhone)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("init_phone", initPhone)
        outState.putString(
            "code",
            binding.codeEdit.text.toString()
        )
    }

    override fun onStart() {
        super.onStart()
        restored = false
    }

    companion object {
        /**
         * The company name is optional. onCreate replaces the description text only when the name
         * is non-empty.
         */
        fun createIntent(activity: Activity, companyName: String?): Intent {
            val intent = Intent(activity, ActivityOsagoPhone::class.java)
            intent.putExtra("company_name", companyName)
            return intent
        }
    }
}
