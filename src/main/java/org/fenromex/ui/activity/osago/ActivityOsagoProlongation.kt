/*
 * Runs the OSAGO prolongation form: contact fields, birthday, last policy number and an agreement
 * checkbox are bound from calculationRequest in onCreate and written back to it in releaseHelper.
 * Submitting opens the offer screen through a launcher that is registered in onPreCreate. When
 * that screen returns an OK result carrying a server error, the error's code picks which field to
 * highlight. The error is saved to the instance state under "serverMistake" and read back from it
 * in onCreate.
 */
package org.fenromex.ui.activity.osago

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.core.ActivityOsagoProlongationBinding
import app.core.ArticleStorage as AnalyticsHelper
import app.core.ImageUtils as AppUtils
import app.core.CloseEvent
import app.core.ContextColors
import app.core.IntentExtrasReader
import app.core.KeyboardListenerRegistry
import app.core.ListItemSelectListener
import org.fenromex.R
import org.fenromex.data.result.ServerError
import org.fenromex.ui.activity.AnimationActivity

class ActivityOsagoProlongation : ActivityOsagoCommon() {

    companion object {
        fun createIntent(activity: Activity): Intent {
            return Intent(activity, ActivityOsagoProlongation::class.java)
        }

        fun start(activity: Activity) {
            activity.startActivity(createIntent(activity))
        }
    }
    /**
     * Last server error from the offer screen; null when there is none or when its code matched no
     * field.
     */
    private var prolongationError: ServerError? = null
    /**
     * Must be assigned in onPreCreate before submitPolicy can launch it.
     */
    private lateinit var resultLauncherProlongation: ActivityResultLauncher<Intent>
    private lateinit var binding: ActivityOsagoProlongationBinding

    /**
     * Each checkField call runs its field's validate, so every field shows its error even after an
     * earlier one fails. An unchecked agreement also turns its label to the error color, and the
     * result is false.
     */
    override fun isFormValid(showErrors: Boolean): Boolean {
        var fieldsValid = true
        fieldsValid = checkField(binding.tilPhone, fieldsValid, binding.tilPhone.validate(getString(R.string.OsagoPhoneEmpty)))
        fieldsValid = checkField(binding.tilMail, fieldsValid, binding.tilMail.validate(getString(R.string.OsagoMailMistake)))
        fieldsValid = checkField(binding.calendarBirthday, fieldsValid, binding.calendarBirthday.validate())
        fieldsValid = checkField(binding.tilLastPolicy, fieldsValid, binding.tilLastPolicy.validate(getString(R.string.OsagoProlongationLastPolicyMistake)))

        if (!binding.cbAgreement.isChecked) {
            binding.tvAgreement.setTextColor(ContextColors.getColor(this, R.color.errorColor))
        }
        fieldsValid = fieldsValid && binding.cbAgreement.isChecked
        return fieldsValid
    }

    /**
     * Checks the same inputs as isFormValid but calls no validate method and changes no colors.
     */
    override fun areFieldsValid(): Boolean {
        return binding.tilPhone.isValidAndComplete
                && binding.tilMail.isValidAndComplete
                && binding.tilLastPolicy.isValidAndComplete
                && binding.calendarBirthday.hasOtherError()
                && binding.cbAgreement.isChecked
    }

    /**
     * Предложение пролонгации
     */
    override fun submitPolicy() {
        // The set holds only "-1", and it is passed with 1 to the offer screen; the reply comes
        // back to the callback registered in onPreCreate.
        val companies = java.util.HashSet<String>()

        companies.add("-1")
        resultLauncherProlongation.launch(ActivityOsagoOffer.createIntent(this, companies, 1))
    }

    /**
     * Copies the current input into calculationRequest before the parent's release runs, so
     * onCreate can bind these values again later.
     */
    override fun releaseHelper() {
        val request = calculationRequest
        request.email = binding.tilMail.text
        request.phone = binding.tilPhone.text
        request.prolongationInsurerBirthday  = binding.calendarBirthday.text
        request.lastPolicyNumber  = binding.tilLastPolicy.text
        super.releaseHelper()
    }

    override fun onPreCreate() {
        super.onPreCreate()
        // Registration has to happen before the activity is started, which is why it lives here
        // rather than in submitPolicy.
        resultLauncherProlongation = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), object : ActivityResultCallback<ActivityResult> {
            override fun onActivityResult(result: ActivityResult) {
                if (isResultOk(result)) {
                    val data = result.data
                    // A result with no data sets prolongationError to null, clearing any earlier error.
                    prolongationError = if (data != null) IntentExtrasReader.getMessageExtraNullable<ServerError>(data, "server_error", ServerError::class.java) else null
                    // Posting to the view defers highlighting to a later main-thread pass instead
                    // of running it inside the result callback.
                    binding.tilMail.post { showServerError() }
                }
            }
        })
    }

    /**
     * Подсвечиваем ошибки, полученные с сервера
     */
    fun showServerError() {
        // Example: code 104 puts the text on tilPhone, scrolls to it and refreshes the button;
        // code 999 matches no branch, so view stays null and the error is cleared.
        if (prolongationError != null) {
            val error = prolongationError!!.code
            // Builds the shown text from both the code and the server's message.
            val errorText = AppUtils.getServerMistake(applicationContext,
                    error, prolongationError!!.message)
            var view: LinearLayout? = null
            when (error) {
                102 -> {
                    (binding.tilMail).setError(errorText)
                    view = binding.tilMail
                }
                104 -> {
                    binding.tilPhone.setError(errorText)
                    view = binding.tilPhone
                }
                107 -> {
                    binding.tilLastPolicy.setError(errorText)
                    view = binding.tilLastPolicy
                }
                293 -> {
                    binding.calendarBirthday.error = errorText
                    view = binding.calendarBirthday
                }
            }
            if (view != null) {
                AppUtils.postScrollToView(binding.nswProlongation, view)
                updateButtonState()
            } else
            // Неизвестная ошибка, не подсвечиваем.
                prolongationError = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reads the error under the same key that onSaveInstanceState writes.
        prolongationError = if (savedInstanceState != null) IntentExtrasReader.getParcelableNullable<ServerError>(savedInstanceState, "serverMistake", ServerError::class.java) else null

        binding = ActivityOsagoProlongationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        AnalyticsHelper.reportIfNotPro(applicationContext, restored, "ОСАГО/Пролонгация/")

        setupToolbarWithTitle(getString(R.string.OsagoProlongationTitle))
        bindNextButton()

        // Each input starts with the value that releaseHelper last stored in calculationRequest.
        binding.tilMail.bindInput(R.id.tilMail, binding.etMail, calculationRequest.email, this)
        binding.tilPhone.bindInput(R.id.tilPhone, binding.etPhone, calculationRequest.phone, this)

        binding.tilPhone.applyPhoneMask()

        binding.calendarBirthday.bindWithYearOffset(R.id.calendarBirthday, calculationRequest.prolongationInsurerBirthday, this, null, ListItemSelectListener.DRIVER_BIAS_Y)
        binding.tilLastPolicy.bindInput(R.id.tilLastPolicy, binding.etLastPolicy, calculationRequest.lastPolicyNumber, this)
        // Limits the policy input to OSAGO_POLICY_LEN symbols.
        binding.tilLastPolicy.setCountWriteSymbols(ListItemSelectListener.OSAGO_POLICY_LEN)

        updateButtonState()

        // Only an opening keyboard matters, and it scrolls only while the mail or phone input has
        // focus.
        KeyboardListenerRegistry.register(this) { open: Boolean ->
            if (!open) return@register

            if (binding.etMail.hasFocus() || binding.etPhone.hasFocus()) scrollToView(binding.nswProlongation)
        }

        // Checking the box restores the normal label color that isFormValid replaced. Unchecking
        // leaves the color unchanged, but both cases refresh the button state.
        binding.cbAgreement.setOnCheckedChangeListener { compoundButton: CompoundButton, value: Boolean ->
            if (value)
                binding.tvAgreement.setTextColor(ContextColors.getColor(this, R.color.my_primary_text_default_material_light))

            updateButtonState()
        }

        AnimationActivity.bindActionBarElevation(supportActionBar, binding.nswProlongation)
    }

    /**
     * Finishes this screen when a CloseEvent is delivered.
     */
    @SuppressWarnings("unused")
    fun onEvent(event: CloseEvent?) {
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null error is stored as null, so onCreate restores it as null.
        outState.putParcelable("serverMistake", prolongationError)
    }
}
