/*
 * A form screen that collects an STS number and a VU number, or a checkbox saying there is no VU,
 * and sends them to AgentAppPolicyViewModel for a policy lookup. The text watchers and the
 * checkbox call refreshSubmitState on every change, so the submit button's colours follow whether
 * the field lengths match. Pressing submit runs the same checks again; if a check fails it sets
 * field errors, and otherwise it sends trimmed, normalized values. The view model's answer
 * LiveData then drives the UI: status 2 shows progress, -1 shows the error text, and 1 either
 * closes the screen or opens AppPolicyDialog.
 */
package org.fenromex.ui.activity.osago

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton
import androidx.lifecycle.ViewModelProvider
import app.core.ActivityFindPolicyBinding
import app.core.ResourceUtils as ColorHelper
import app.core.KeyboardUtils
import app.core.ArticleStorage as LandingManager
import app.core.ListItemSelectListener
import app.core.ResourceUtils
import app.core.TextHelper
import org.fenromex.R
import org.fenromex.data.items.agentapp.AgentAppPolicyViewModel
import org.fenromex.ui.activity.AnimationActivity
import org.fenromex.ui.dialogs.AppPolicyDialog
import org.fenromex.ui.dialogs.BottomDialogDocHint

class ActivityFindPolicy : AnimationActivity() {

    private lateinit var binding: ActivityFindPolicyBinding
    private lateinit var agentAppPolicyViewModel: AgentAppPolicyViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!restored) {
            LandingManager.reportPolicySearchOpened()
        }

        binding = ActivityFindPolicyBinding.inflate(layoutInflater)
        // ViewModelProvider(this) scopes the view model to this activity, so it outlives
        // configuration changes and the observer below attaches again to the same LiveData.
        agentAppPolicyViewModel = ViewModelProvider(this).get(AgentAppPolicyViewModel::class.java)
        
        // Observe policy data
        agentAppPolicyViewModel.ensureAnswerLiveData().observe(this) { answer ->
            when (answer.status) {
                -1 -> {
                    // Show error state
                    binding.tvSubmit.visibility = View.VISIBLE // Show submit button
                    binding.progress.visibility = View.GONE // Hide loading
                    binding.tvErrorInfo.visibility = View.VISIBLE // Show error message
                    KeyboardUtils.animateView(binding.tvErrorInfo, 200)

                    // Show error message
                    binding.tvErrorInfo.text = answer.error
                }
                // While a request is in flight the submit button is hidden, so no second check can
                // be started from it until status -1 or 1 brings it back.
                2 -> {
                    // Show loading state
                    binding.progress.visibility = View.VISIBLE // Show loading
                    binding.tvSubmit.visibility = View.GONE // Hide submit button
                    binding.tvErrorInfo.visibility = View.GONE
                }
                1 -> {
                    // Show response state
                    binding.progress.visibility = View.GONE // Hide loading
                    binding.tvSubmit.visibility = View.VISIBLE // Show submit button
                    binding.tvErrorInfo.visibility = View.GONE

                    // Both values are null when policyResponse is null; the comparison below is
                    // then false and the dialog opens with nulls.
                    val code = answer.policyResponse?.statusCode
                    val message = answer.policyResponse?.message
                    // Only statusCode 100 closes the screen and hands RESULT_OK to the caller;
                    // every other code, null included, goes to AppPolicyDialog with the raw code
                    // and message.
                    if (code == 100) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        AppPolicyDialog.show(this, code, message)
                    }
                }
            }
        }

        setContentView(binding.root)
        applyListWidth(applicationContext, binding.findPolicyMainLayout)

        supportActionBar?.let { actionBar ->
            actionBar.title = getString(R.string.MyOsagoFindTitle)
        }

        // Both end icons open the same hint dialog, with 1 for the STS field and 2 for the VU
        // field below.
        binding.tilSts.setEndIconOnClickListener { v ->
            BottomDialogDocHint.show(
                this,
                1
            )
        }
        binding.tilVu.setEndIconOnClickListener { v ->
            BottomDialogDocHint.show(
                this,
                2
            )
        }

        binding.etSts.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) = Unit
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) = Unit
            override fun afterTextChanged(editable: Editable?) {
                refreshSubmitState()
                // Clear the error once the user edits the field
                if (!TextHelper.isNullOrBlank(binding.tilSts.error)) {
                    binding.tilSts.error = null
                }
            }
        })

         binding.etVu.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) = Unit
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) = Unit
            override fun afterTextChanged(editable: Editable?) {
                refreshSubmitState()
                // Clear the error once the user edits the field
                if (!TextHelper.isNullOrBlank(binding.tilVu.error)) {
                    binding.tilVu.error = null
                }
            }
        })

        // Runs once at start so the button colour matches any text already in the fields before
        // the first edit.
        refreshSubmitState()

        binding.tvSubmit.setOnClickListener { v -> submit(false) }

        binding.cbNoVu.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // With the checkbox checked, the VU field is disabled and isVuValid accepts any VU
                // length. The VU error is cleared because the field no longer blocks submission.
                binding.tilVu.setEnabled(!isChecked)
                refreshSubmitState()
                if (isChecked) {
                    binding.tilVu.error = null
                }
            }
        })

        bindActionBarElevation(supportActionBar, binding.scrollView)
    }

    private fun refreshSubmitState() {
        val isValid = isFormValid()
        updateSubmitButton(isValid)
    }

    /**
     * Only the colours change and the button stays clickable, so a press on an invalid form still
     * reaches submit and shows the field errors.
     */
    private fun updateSubmitButton(enabled: Boolean) {
        binding.cardSubmit.setCardBackgroundColor(
            ResourceUtils.getColor(
                this,
                if (enabled) R.color.secondary else R.color.osago_disabled_btn,
            )
        )
        binding.tvSubmit.setTextColor(
            ColorHelper.getColor(
                this,
                if (enabled) android.R.color.white else R.color.final_grey,
            )
        )
    }

    private fun isFormValid(): Boolean = isStsValid() && isVuValid()

    // The STS number is accepted in either of two lengths
    private fun isStsValid(): Boolean {
        // The length is counted on trimmed text, so leading or trailing spaces never make an
        // otherwise correct STS number fail.
        val stsLength = getStsText().length
        return stsLength == ListItemSelectListener.stsLength || stsLength == ListItemSelectListener.stsAltLength
    }

    private fun isVuValid(): Boolean {
        // A VU of exactly vuLength passes whatever the checkbox says. Any other length, including
        // an empty field, passes only while cbNoVu is checked.
        return if (getVuText().length != ListItemSelectListener.vuLength) {
            binding.cbNoVu.isChecked
        } else {
            true
        }
    }

    private fun getStsText(): String = binding.etSts.text.toString().trim()

    private fun getVuText(): String = binding.etVu.text.toString().trim()

    /**
     * force is passed unchanged to checkPolicy; the submit button always passes false.
     */
    fun submit(force: Boolean) {
        val isStsValid = isStsValid()
        val isVuValid = isVuValid()

        // Both errors are set in one pass so the user sees every failing field at once, and
        // nothing is sent to the view model.
        if (!isVuValid || !isStsValid) {
            if (!isVuValid) {
                binding.tilVu.error =
                    getString(R.string.MyOsagoFindVUError)
            }

            if (!isStsValid) {
                binding.tilSts.error = getString(R.string.MyOsagoFindStsError)
            }
        } else {
            // Lengths were checked on the text before normalizeCyrillic runs.
            val normalizedSts = TextHelper.normalizeCyrillic(getStsText())
            val normalizedVu = TextHelper.normalizeCyrillic(getVuText())
            // With the checkbox checked, the VU number is sent empty
            val isDigital = binding.cbNoVu.isChecked
            agentAppPolicyViewModel.checkPolicy(
                normalizedSts, if (isDigital) "" else normalizedVu,
                isDigital, force
            )
        }
    }
}
