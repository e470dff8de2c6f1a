/*
 * Shows a screen where the user enters a vehicle's VIN, chassis number and body number for the
 * insurance calculation, and saves those values into the shared Vehicle on cancelCalculation. Each
 * field's mode is kept in its EditText tag: MODE_SAME_VIN (chassis and body only), MODE_ABSENT, or
 * an empty or unset tag meaning the field is freely editable. The toggle methods switch these
 * modes, update the matching button selection and lock or unlock the field. A text watcher on the
 * VIN copies it into every field tagged MODE_SAME_VIN. The form counts as valid when at least one
 * of the three fields passes Vehicle.isValidVinField.
 */
package main.java.org.fenromex.ui.osago

import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.core.widget.NestedScrollView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import org.fenromex.ui.views.TextInputLayoutSis
import main.java.org.fenromex.utils.osago.calculation.Vehicle
import common.Analytics
import app.core.ButtonSelection
import org.fenromex.ui.activity.ActivityUseDesc
import app.core.KeyboardListenerRegistry as KeyboardVisibility
import app.core.KeyboardListenerRegistry.Listener as KeyboardVisibilityListener
import org.fenromex.utils.helper.OsagoHelper
import app.core.StringUtils as TextUtils2
import org.fenromex.R
import org.fenromex.ui.activity.osago.ActivityOsagoCommon

internal open class ActivityOsagoVin : ActivityOsagoCommon(), View.OnClickListener {
    /**
     * Set in initViews from the helper's last calculation. Being lateinit, reading it in
     * cancelCalculation or checkVinFields before initViews runs throws
     * UninitializedPropertyAccessException.
     */
    open lateinit var vehicle: Vehicle

    open fun initViews() {
        Analytics.logScreen(applicationContext, restored, "ОСАГО/Подробный расчёт/Авто/VIN/")

        setupNextButton()
        setToolbarTitle(getString(R.string.OsagoVinTitle))

        calculator = OsagoHelper.getInstance(applicationContext)
        // The !! throws if calculator is null.
        vehicle = calculator!!.getLastCalc().vehicle

        findViewById<TextInputLayoutSis>(R.id.tilVin).bindInput(
            R.id.tilVin,
            findViewById(R.id.etVin), vehicle.vin, this
        )

        findViewById<TextInputLayoutSis>(R.id.tilChassis).bindInput(
            R.id.tilChassis, findViewById(R.id.etChassis),
            vehicle.chassisNumber, this
        )

        findViewById<TextInputLayoutSis>(R.id.tilBody).bindInput(
            R.id.tilBody, findViewById(R.id.etBody),
            vehicle.bodyNumber, this
        )

        // ----- Initial states

        val etVin = findViewById<TextInputEditText>(R.id.etVin)
        // These checks read each field's current text, so they rely on the text the bindInput
        // calls above left in the fields.
        val btnAbsentVin = findViewById<MaterialButton>(R.id.btnAbsentVin)
        applyAbsentIfEmpty(etVin, btnAbsentVin)

        val etChassis = findViewById<TextInputEditText>(R.id.etChassis)
        val btnChassisSame = findViewById<MaterialButton>(R.id.btnChassisSame)
        val btnAbsentChassis = findViewById<MaterialButton>(R.id.btnAbsentChassis)
        // Chassis and body can be restored either as a copy of the VIN or as absent.
        applySameOrAbsent(etChassis, btnChassisSame, btnAbsentChassis)

        val etBody = findViewById<TextInputEditText>(R.id.etBody)
        val btnBodySame = findViewById<MaterialButton>(R.id.btnBodySame)
        val btnAbsentBody = findViewById<MaterialButton>(R.id.btnAbsentBody)
        applySameOrAbsent(etBody, btnBodySame, btnAbsentBody)

        // ----- Listeners for toggle buttons and VIN sync

        findViewById<TextInputEditText>(R.id.etVin).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // This also fires on programmatic setText. Tapping the VIN's absent button writes the
            // Common_Absent text, and that text is copied into any field in MODE_SAME_VIN.
            override fun afterTextChanged(editable: Editable) {
                val chEt = findViewById<EditText>(R.id.etChassis)
                if (MODE_SAME_VIN == chEt.tag) {
                    findViewById<TextInputEditText>(R.id.etChassis).setText(editable.toString())
                }
                val boEt = findViewById<EditText>(R.id.etBody)
                if (MODE_SAME_VIN == boEt.tag) {
                    findViewById<TextInputEditText>(R.id.etBody).setText(editable.toString())
                }
            }
        })

        findViewById<MaterialButton>(R.id.btnAbsentVin).setOnClickListener(this)
        findViewById<MaterialButton>(R.id.btnAbsentChassis).setOnClickListener(this)
        findViewById<MaterialButton>(R.id.btnChassisSame).setOnClickListener(this)
        findViewById<MaterialButton>(R.id.btnAbsentBody).setOnClickListener(this)
        findViewById<MaterialButton>(R.id.btnBodySame).setOnClickListener(this)

        // Set up front, so any finish(), including submitPolicy(), returns RESULT_OK.
        setResult(RESULT_OK)
        updateButtonState()

        // When the keyboard opens while the chassis or body field has focus, the scroll view is
        // passed to scrollToView.
        KeyboardVisibility.register(this, KeyboardVisibilityListener { isOpen ->
            if (isOpen) {
                if (findViewById<TextInputEditText>(R.id.etChassis).hasFocus() ||
                    findViewById<TextInputEditText>(R.id.etBody).hasFocus()
                ) {
                    scrollToView(findViewById<NestedScrollView>(R.id.nswVin))
                }
            }
        })
    }

    /**
     * Despite the name, this turns on absent mode only when the text equals the Common_Absent
     * string, not when the field is empty.
     */
    fun applyAbsentIfEmpty(et: EditText, btn: MaterialButton) {
        if (et.getText().toString() == getString(R.string.Common_Absent)) {
            setAbsent(et, btn)
        }
    }

    /**
     * Example: with VIN "ABC", a field holding "ABC" goes into same-as-VIN mode, while a field
     * holding the Common_Absent text goes into absent mode. Any other text leaves the field
     * editable. The non-empty check keeps an empty field from matching an empty VIN.
     */
    fun applySameOrAbsent(et: EditText, sameBtn: MaterialButton, absentBtn: MaterialButton) {
        val vinText = findViewById<TextInputEditText>(R.id.etVin).getText().toString()
        if (!TextUtils2.isEmpty(vinText) && vinText == et.getText().toString()) {
            setSameAsVin(et, sameBtn)
        } else {
            applyAbsentIfEmpty(et, absentBtn)
        }
    }

    /**
     * Locks or unlocks only focus and clicks, without calling setEnabled, so the text stays
     * visible and can still be set from code.
     */
    fun setFieldEnabled(et: EditText, enabled: Boolean) {
        et.setFocusable(enabled)
        et.setFocusableInTouchMode(enabled)
        et.setClickable(enabled)
    }

    fun setSameAsVin(et: EditText, sameBtn: MaterialButton) {
        et.setTag(MODE_SAME_VIN)
        ButtonSelection.select(this, sameBtn)
        setFieldEnabled(et, false)
    }

    fun setAbsent(et: EditText, absentBtn: MaterialButton) {
        et.setTag(MODE_ABSENT)
        ButtonSelection.select(this, absentBtn)
        setFieldEnabled(et, false)
    }

    /**
     * Acts as a toggle. Tapping the button again clears the tag and text and unlocks the field.
     * Switching from same-as-VIN first deselects the same button, so only one button stays
     * selected. sameBtn is null for the VIN field, which has no same option.
     */
    fun toggleAbsent(et: EditText, sameBtn: MaterialButton?, absentBtn: MaterialButton) {
        if (MODE_ABSENT == et.getTag()) {
            et.setTag("")
            et.setText("")
            setFieldEnabled(et, true)
            ButtonSelection.deselect(this, absentBtn)
        } else {
            if (MODE_SAME_VIN == et.getTag() && sameBtn != null) {
                ButtonSelection.deselect(this, sameBtn)
            }
            // The tag is set before the text, so the watcher and later tag checks already see
            // absent mode.
            setAbsent(et, absentBtn)
            et.setText(R.string.Common_Absent)
        }
    }

    /**
     * Mirrors toggleAbsent. On switching in, the field takes the VIN's current text once, and the
     * VIN watcher keeps it in sync afterwards.
     */
    fun toggleSameAsVin(et: EditText, sameBtn: MaterialButton, absentBtn: MaterialButton) {
        if (MODE_SAME_VIN == et.getTag()) {
            et.setTag("")
            et.setText("")
            setFieldEnabled(et, true)
            ButtonSelection.deselect(this, sameBtn)
        } else {
            if (MODE_ABSENT == et.getTag()) {
                ButtonSelection.deselect(this, absentBtn)
            }
            setSameAsVin(et, sameBtn)
            val vinText = findViewById<TextInputEditText>(R.id.etVin).getText()
            et.setText(vinText)
        }
    }

    /**
     * One listener serves all five buttons. Each branch looks up the field and its button pair,
     * then hands them to the matching toggle.
     */
    override fun onClick(view: View) {
        when (view.getId()) {
            R.id.btnAbsentVin -> {
                val et = findViewById<TextInputEditText>(R.id.etVin)
                val btn = findViewById<MaterialButton>(R.id.btnAbsentVin)
                // Null because the VIN has only an absent button.
                toggleAbsent(et, null, btn)
            }

            R.id.btnAbsentChassis -> {
                val et = findViewById<TextInputEditText>(R.id.etChassis)
                val sameBtn = findViewById<MaterialButton>(R.id.btnChassisSame)
                val absentBtn = findViewById<MaterialButton>(R.id.btnAbsentChassis)
                toggleAbsent(et, sameBtn, absentBtn)
            }

            R.id.btnChassisSame -> {
                val et = findViewById<TextInputEditText>(R.id.etChassis)
                val sameBtn = findViewById<MaterialButton>(R.id.btnChassisSame)
                val absentBtn = findViewById<MaterialButton>(R.id.btnAbsentChassis)
                toggleSameAsVin(et, sameBtn, absentBtn)
            }

            R.id.btnAbsentBody -> {
                val et = findViewById<TextInputEditText>(R.id.etBody)
                val sameBtn = findViewById<MaterialButton>(R.id.btnBodySame)
                val absentBtn = findViewById<MaterialButton>(R.id.btnAbsentBody)
                toggleAbsent(et, sameBtn, absentBtn)
            }

            R.id.btnBodySame -> {
                val et = findViewById<TextInputEditText>(R.id.etBody)
                val sameBtn = findViewById<MaterialButton>(R.id.btnBodySame)
                val absentBtn = findViewById<MaterialButton>(R.id.btnAbsentBody)
                toggleSameAsVin(et, sameBtn, absentBtn)

            }
        }
    }

    /**
     * Validity is the same check isFormValid uses.
     */
    override fun areFieldsValid(): Boolean {
        return checkVinFields()
    }


    /**
     * showError is ignored, and the result is the same as areFieldsValid().
     */
    override fun isFormValid(showError: Boolean) = checkVinFields()

    /**
     * Only closes the screen. The result was already set to RESULT_OK in initViews.
     */
    override fun submitPolicy() {
        finish()
    }

    /**
     * Copies the three fields' text into the shared vehicle before the parent handling runs. An
     * absent field is stored as the literal Common_Absent text.
     */
    override fun cancelCalculation() {
        vehicle.vin = findViewById<TextInputEditText>(R.id.etVin).getText()
            .toString()
        vehicle.chassisNumber = findViewById<TextInputEditText>(R.id.etChassis).getText()
            .toString()
        vehicle.bodyNumber = findViewById<TextInputEditText>(R.id.etBody).getText()
            .toString()
        super.cancelCalculation()
    }

    /**
     * True when any one field passes. The || short-circuits, so the chassis and body fields are
     * not checked once an earlier field passes.
     */
    fun checkVinFields(): Boolean {
        return vehicle.isValidVinField(
            applicationContext,
            findViewById<TextInputEditText>(R.id.etVin).getText()
                .toString()
        )
                || vehicle.isValidVinField(
            applicationContext,
            findViewById<TextInputEditText>(R.id.etChassis).getText()
                .toString()
        )
                || vehicle.isValidVinField(
            applicationContext,
            findViewById<TextInputEditText>(R.id.etBody).getText()
                .toString()
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.help_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            // Opens the knowledge base and logs the help topic. The item is consumed, so the
            // parent handler is skipped.
            R.id.action_help -> {
                ActivityUseDesc.launchKnowledgeBaseHome(this)
                Analytics.logHelpTopic("Vin автомобиля")
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Values for the EditText tags. Toggling a mode off sets the tag to "", which matches neither
     * value and so means editable.
     */
    companion object {
        private const val MODE_SAME_VIN = "same_vin"
        private const val MODE_ABSENT = "absent"
    }
}
