/*
 * Collects a user's own OSAGO policy (policy number, car name, STS number and start date) and
 * stores it as a PaymentDoc through the shared OsagoHelper. onCreate binds each input with this
 * activity as its callback, so the base class recolours the next button as fields change. A click
 * on that button runs isFormValid(true) and, if it passes, submitPolicy. submitPolicy fills the
 * document, saves it, posts it on EventBus and finishes. The saved flag, set there, stops back and
 * home from deleting the photo file named in the intent.
 */
package org.fenromex.ui.activity.osago

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import app.core.ActivityOsagoBinding
import app.core.ListItemSelectListener as AppConstants
import app.core.ArticleStorage
import app.core.KeyboardListenerRegistry
import app.core.PaymentDocMessage
import app.core.StringUtils
import app.core.TextHelper
import java.io.File
import androidx.core.view.MenuProvider
import de.greenrobot.event.EventBus
import org.fenromex.R
import org.fenromex.data.items.osago.doc.PaymentDoc
import org.fenromex.ui.activity.AnimationActivity
import org.fenromex.ui.dialogs.BottomDialogDocHint

//активность добавления собственного полиса
class ActivityOsagoAddPolicy : ActivityOsagoCommon() {

    private lateinit var binding: ActivityOsagoBinding
    private lateinit var paymentDoc: PaymentDoc
    private var photoFileName: String? = null
    /**
     * Set only in submitPolicy; while false, leaving the screen deletes the photo file.
     */
    private var saved = false

    // если имя файла есть, и мы не сохранил полис, файл удаляется
    fun deleteTempPhoto() {
        if (!StringUtils.isNullOrEmpty(photoFileName) && !saved) File(photoFileName!!).let { if (it.exists()) it.delete() }
    }

    override fun onBackAction() {
        deleteTempPhoto()
        finish()
    }

    override fun isFormValid(showErrors: Boolean): Boolean {
        val numberValidate = binding.tilOsagoNumber.validate(getString(R.string.OsagoProlongationLastPolicyMistake))
        // The chain starts from true and checks all four fields even after one fails, so every
        // error is shown. Each failing field's top is recorded in fieldTops. For example, if only
        // the number fails, valid becomes false at once, stays false, and fieldTops gets one
        // entry.
        var valid = checkField(binding.tilOsagoNumber, true, numberValidate)

        val carNameValidate = binding.tilCarName.validate(getString(R.string.ChangeDocCarNameMistake))
        valid = checkField(binding.tilCarName, valid, carNameValidate)

        val carStsValidate = binding.tilCarSts.validate(getString(R.string.my_fines_form_certificate_id_title_mistake))
        valid = checkField(binding.tilCarSts, valid, carStsValidate)

        val dateValidate = binding.calendarStartOsago.validate()
        return checkField(binding.calendarStartOsago, valid, dateValidate)
    }

    override fun areFieldsValid(): Boolean {
        // Used by the base class's updateButtonState to pick the button's look. Unlike
        // isFormValid, it shows no errors and records no positions.
        return binding.tilOsagoNumber.isValidAndComplete &&
            binding.calendarStartOsago.hasOtherError() &&
            binding.tilCarName.isValidAndComplete &&
            binding.tilCarSts.isValidAndComplete

    }

    override fun submitPolicy() {
        // Raised before anything else, so the photo named in paymentDoc.photoName is kept once the
        // policy is stored.
        saved = true
        paymentDoc.carNumber = TextHelper.normalizeCyrillic(binding.etCarSts.text.toString())
        paymentDoc.endDate = binding.calendarStartOsago.text
        paymentDoc.carModel = binding.etCarName.text.toString()
        paymentDoc.orderId = binding.etOsagoNumber.text.toString()
        osagoHelper.addPaymentDoc(paymentDoc)
        ArticleStorage.reportOsagoAddPolicyClick()
        EventBus.getDefault().post(PaymentDocMessage(paymentDoc, true))
        // Reads the values assigned just above, so it must stay after them.
        osagoHelper.addStsWithDate(paymentDoc.endDate!!, paymentDoc.carNumber!!)
        osagoHelper.addOwnPolicyIfNeeded(applicationContext)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerBackHandler()
        binding = ActivityOsagoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AnimationActivity.applyListWidth(applicationContext, binding.findOsagoAddPolicy)
        paymentDoc = PaymentDoc()
        // A missing or empty extra falls back to a fixed file name, so photoName is never empty.
        photoFileName = intent.getStringExtra("fileName")
        if (StringUtils.isNullOrEmpty(photoFileName)) {
            photoFileName = "photo_policy_osago"
        }
        setupToolbarWithTitle(getString(R.string.MyOsagoOwnPolicyTitle))
        bindNextButton()
        paymentDoc.photoName = photoFileName
        paymentDoc.provider = 2
        // The opened report is sent only when restored is false.
        if (!restored) {
            ArticleStorage.reportOsagoAddPolicyOpened()
        }
        binding.calendarStartOsago.bindWithYearOffset(R.id.calendarStartOsago, "", this, null, 1)
        binding.tilCarName.bindInput(R.id.tilCarName, binding.etCarName, "", this)
        binding.tilOsagoNumber.bindInput(R.id.tilOsagoNumber, binding.etOsagoNumber, "", this)
        // Input length is limited to OSAGO_POLICY_LEN symbols, and the STS field below to stsLength.
        binding.tilOsagoNumber.setCountWriteSymbols(AppConstants.OSAGO_POLICY_LEN)
        binding.tilCarSts.bindInput(R.id.tilCarSts, binding.etCarSts, "", this)
        binding.tilCarSts.setCountWriteSymbols(AppConstants.stsLength)

        // When the keyboard opens (it is true) while the policy number field has focus,
        // scrollToView scrolls down by the button's height after 25 ms, so the field is not
        // hidden.
        KeyboardListenerRegistry.register(this) {
            if (it) {
                if (binding.tilOsagoNumber.hasFocus()) {
                    scrollToView(binding.nswAddPolicy)
                }
            }
        }
        // Runs after bindNextButton has set nextButton; before that, enableButton and
        // disableButton would find no button and do nothing.
        updateButtonState()
        addMenuProvider(
            object : MenuProvider {
                override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                    menuInflater.inflate(R.menu.help_menu, menu)
                }

                override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                    return when (menuItem.itemId) {
                        android.R.id.home -> {
                            // The toolbar's up arrow behaves like back and removes a photo that
                            // was never saved.
                            deleteTempPhoto()
                            finish()
                            true
                        }
                        R.id.action_help -> {
                            // подсказка по полису ОСАГО
                            BottomDialogDocHint.show(this@ActivityOsagoAddPolicy, 3)
                            true
                        }
                        else -> {
                            // Returning false leaves unknown items to other handlers.
                            false
                        }
                    }
                }
            },
            this
        )

        val actionBar = supportActionBar
        AnimationActivity.bindActionBarElevation(actionBar, binding.nswAddPolicy)
    }

    companion object
}
