/*
 * Collects a 10-character driver's license number and then either opens a fines list for it or, in
 * change mode, saves edits to a stored driver. The number is typed on a custom key panel or read
 * from a photo by a server OCR call. onCreate reads the request extra, wires a masked text watcher
 * and focus and touch listeners, and picks the mode. The submit button goes through onSubmitClick
 * to one of three paths, chosen by the extra's changeDoc and firstInput flags. myFinesDriver is
 * loaded lazily from docIndex, so docIndex must be set before its first read. Photo results arrive
 * at the launcher registered in onPreCreate, are resized off the main thread, and are sent for
 * recognition from the UI thread.
 */
package org.fenromex.ui.activity.fines

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar

import app.core.AddDocumentLauncher
import app.core.ArticleStorage as AnalyticsHelper
import app.core.ButtonStateHelper
import app.core.FinesHelper
import app.core.FinesRequestDriverBinding
import app.core.IntentExtrasReader
import app.core.MaskedTextWatcher
import app.core.PhoneUtils
import app.core.StringUtils

import org.fenromex.R
import org.fenromex.data.CacheUserData
import org.fenromex.data.MyFinesUserData
import org.fenromex.data.extra.ExtraAddDocument
import org.fenromex.data.extra.ExtraDriverFinesRequest
import org.fenromex.data.extra.ExtraFineDocInfo
import org.fenromex.data.extra.ExtraFineDriverInfo
import org.fenromex.data.items.doc_info.DocInfoAdv
import org.fenromex.data.items.ocr.VuOcrResult
import org.fenromex.ui.activity.AnimationActivity
import org.fenromex.ui.dialogs.BottomDialogCameraHint
import org.fenromex.ui.dialogs.BottomDialogDocHint
import org.fenromex.utils.push.PushManager
import org.fenromex.utils.rest.OcrRestHelper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ActivityFinesRequestDriver : RequestFinesActivity() {

    /**
     * Position of the stored driver being edited. It stays -1 outside change mode and is set in
     * onCreate before myFinesDriver is first read.
     */
    private var docIndex: Int = -1
    /**
     * Set on the first focused edit of the license field, so the input-started analytics event
     * fires once per activity instance.
     */
    private var licenseEdited = false

    /**
     * Loaded on first access and then cached, so it reflects docIndex as it was at that moment. A
     * read while docIndex is still -1 would keep the -1 lookup for the life of the activity.
     */
    private val myFinesDriver: DocInfoAdv by lazy {
        MyFinesUserData.loadDriver(applicationContext, docIndex)
    }

    lateinit var binding: FinesRequestDriverBinding

    companion object {
        /**
         * createIntent stores the request under this key and onCreate reads it back from the same
         * key.
         */
        private const val EXTRA_KEY = "request_info"
        /**
         * License length without mask separators; the mask [__] [__] [______] has 2 + 2 + 6 = 10
         * character slots.
         */
        private const val DRIVER_NUMBER_MAX_LENGTH = 10

        // Result codes of the license check
        private const val LICENSE_OK = 1
        private const val LICENSE_INPUT_ERROR = 2
        private const val LICENSE_EXIST_ERROR = 3

        fun createIntent(activity: Activity, extra: ExtraDriverFinesRequest): Intent {
            val intent = Intent(activity, ActivityFinesRequestDriver::class.java)
            intent.putExtra(EXTRA_KEY, extra)
            return intent
        }

        fun start(activity: Activity, extra: ExtraDriverFinesRequest) {
            activity.startActivity(createIntent(activity, extra))
        }
    }

    private lateinit var extra: ExtraDriverFinesRequest

    /**
     * Set in onCreate when the screen was opened from the start push; onBackAction reads it.
     */
    private var startPushRequested: Boolean = false

    /**
     * Turns on key hints for the ten digit keys; showDriverForm turns off the same ten.
     */
    override fun loadCarDocs() {
        binding.lDrvKbd.apply {
            enableKeyHint(tv1)
            enableKeyHint(tv2)
            enableKeyHint(tv3)
            enableKeyHint(tv4)
            enableKeyHint(tv5)
            enableKeyHint(tv6)
            enableKeyHint(tv7)
            enableKeyHint(tv8)
            enableKeyHint(tv9)
            enableKeyHint(tv0)
        }
    }

    /**
     * Turns on key hints for the letter keys; showCarForm turns off the same set.
     */
    override fun loadDriverDocs() {
        binding.lDrvKbd.apply {
            enableKeyHint(tvC)
            enableKeyHint(tvU)
            enableKeyHint(tvK)
            enableKeyHint(tvE)
            enableKeyHint(tvN)
            enableKeyHint(tvG)
            enableKeyHint(tvSh)
            enableKeyHint(tvZ)
            enableKeyHint(tvH)
            enableKeyHint(tvF)
            enableKeyHint(tvUy)
            enableKeyHint(tvV)
            enableKeyHint(tvA)
            enableKeyHint(tvP)
            enableKeyHint(tvR)
            enableKeyHint(tvO)
            enableKeyHint(tvL)
            enableKeyHint(tvD)
            enableKeyHint(tvYa)
            enableKeyHint(tvCh)
            enableKeyHint(tvS)
            enableKeyHint(tvA)
            enableKeyHint(tvM)
            enableKeyHint(tvI)
            enableKeyHint(tvT)
            enableKeyHint(tvB)
            enableKeyHint(tvJu)
        }
    }

    override fun showDriverForm() {
        binding.lDrvKbd.apply {
            disableKeyHint(tv1)
            disableKeyHint(tv2)
            disableKeyHint(tv3)
            disableKeyHint(tv4)
            disableKeyHint(tv5)
            disableKeyHint(tv6)
            disableKeyHint(tv7)
            disableKeyHint(tv8)
            disableKeyHint(tv9)
            disableKeyHint(tv0)
        }
    }

    override fun showCarForm() {
        binding.lDrvKbd.apply {
            disableKeyHint(tvC)
            disableKeyHint(tvU)
            disableKeyHint(tvK)
            disableKeyHint(tvE)
            disableKeyHint(tvN)
            disableKeyHint(tvG)
            disableKeyHint(tvSh)
            disableKeyHint(tvZ)
            disableKeyHint(tvH)
            disableKeyHint(tvF)
            disableKeyHint(tvUy)
            disableKeyHint(tvV)
            disableKeyHint(tvA)
            disableKeyHint(tvP)
            disableKeyHint(tvR)
            disableKeyHint(tvO)
            disableKeyHint(tvL)
            disableKeyHint(tvD)
            disableKeyHint(tvYa)
            disableKeyHint(tvCh)
            disableKeyHint(tvS)
            disableKeyHint(tvA)
            disableKeyHint(tvM)
            disableKeyHint(tvI)
            disableKeyHint(tvT)
            disableKeyHint(tvB)
            disableKeyHint(tvJu)
        }
    }

    /**
     * Passes true when the screen came from the welcome flow or from the start push; both flags
     * are fixed in onCreate.
     */
    override fun onBackAction() {
        closeOrReturnToMain(extra.fromWelcome || startPushRequested)
    }

    override fun onPreCreate() {
        // The launcher is registered here, before the activity starts, as the Activity Result API
        // requires; it receives the image result.
        super.onPreCreate()
        resultLauncherImage = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (isResultOk(result)) {
                // The loading overlay is shown for the whole resize-and-recognize sequence; in
                // this code only the success branch hides it.
                loadingOfferLayout.visibility = View.VISIBLE

                // Resizing runs on a plain background thread; building and queuing the OCR request
                // then happens back on the UI thread.
                Thread {
                    val path = getResizedPhotoPath()
                    runOnUiThread {
                        // An empty path means resizing produced no file, so no request is made.
                        if (!StringUtils.isEmpty(path)) {
                            val call = OcrRestHelper().recognizeLicense(applicationContext, path)
                            // A null call means the helper could not build a request, and the user
                            // gets the general request error.
                            if (call != null) {
                                call.enqueue(object : Callback<VuOcrResult> {
                                    override fun onFailure(call: Call<VuOcrResult>, t: Throwable) {
                                        showServerError()
                                    }

                                    override fun onResponse(call: Call<VuOcrResult>, response: Response<VuOcrResult>) {
                                        if (response.isSuccessful) {
                                            val body = response.body()
                                            // The body is accepted only when status equals "ok"
                                            // and a non-empty license number is present; anything
                                            // else counts as a recognition mistake.
                                            if (body != null && body.status != null && body.status == "ok" &&
                                                body.data != null && !StringUtils.isEmpty(body.data!!.vuNumber)) {

                                                loadingOfferLayout.visibility = View.GONE

                                                val vuNum = body.data!!.vuNumber
                                                if (!StringUtils.isEmpty(vuNum)) {
                                                    // The recognized text is normalized first and
                                                    // written to the field only if it passes the license
                                                    // check, so a bad result leaves the user's input
                                                    // untouched.
                                                    val vuNumClear = PhoneUtils.normalizeLicense(vuNum)
                                                    if (PhoneUtils.isValidLicense(vuNumClear)) {
                                                        // Setting the text fires the mask watcher; the
                                                        // cursor is then moved to the end.
                                                        binding.driverLicense.setText(vuNumClear)
                                                        binding.driverLicense.setSelection(binding.driverLicense.text!!.length)

                                                        // An earlier length error is cleared once a valid
                                                        // recognized number is filled in.
                                                        if (binding.tilLicense.error != null) {
                                                            clearLicenseError()
                                                        }

                                                        AnalyticsHelper.reportRecognitionSuccess(false)
                                                        // The photo file is deleted only after a successful
                                                        // fill; the error paths leave it in place.
                                                        deletePhotoFile()
                                                    } else {
                                                        showErrorMessage(R.string.my_fines_request_ocr_mistake_reg_vu)
                                                    }
                                                } else {
                                                    showErrorMessage(R.string.my_fines_request_ocr_mistake)
                                                }
                                            } else {
                                                showErrorMessage(R.string.my_fines_request_ocr_mistake)
                                            }
                                        } else {
                                            // A non-2xx response is shown as a server error, not
                                            // as a recognition mistake.
                                            showErrorMessage(R.string.CommonServerError)
                                        }
                                    }
                                })
                            } else {
                                showErrorMessage(R.string.my_fines_request_mistake)
                            }
                        } else {
                            showErrorMessage(R.string.my_fines_photo_mistake)
                        }
                    }
                }.start()
            }
        }
    }


    /**
     * Focus on the license field swaps the system keyboard for the custom panel, refreshes the key
     * hints through updateNameHint and shows the format hint. Losing focus clears the hint.
     */
    private fun onLicenseFocusChanged(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            hideSystemKeyboard(binding.etDriverName)
            showKeyboardPanel()
            updateNameHint()
            binding.driverLicense.setHint(R.string.my_fines_form_driver_id_hint)
        } else {
            binding.driverLicense.hint = ""
        }
    }

    /**
     * The name field uses the system keyboard, which is shown and hidden as the field gains and
     * loses focus.
     */
    private fun onNameFocusChanged(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            showSystemKeyboard(binding.etDriverName)
        } else {
            hideSystemKeyboard(binding.etDriverName)
        }
    }

    /**
     * Runs 250 ms after change mode opens and shows the system keyboard only if the name field
     * still has focus by then.
     */
    private fun onNameFocusDelayed() {
        if (binding.etDriverName.hasFocus()) {
            showSystemKeyboard(binding.etDriverName)
        }
    }

    /**
     * Returning true consumes the touch, so the field's default touch handling does not run; focus
     * and the custom panel are handled here instead.
     */
    private fun onLicenseTouch(v: View, event: MotionEvent): Boolean {
        v.requestFocus()
        showKeyboardPanel()
        return true
    }

    private fun onCameraHintClick(v: View) {
        BottomDialogCameraHint.show(this@ActivityFinesRequestDriver, 2)
    }

    /**
     * Sends the key's label to onKeyTouch and returns false, so the touch is not consumed and the
     * key view still receives it.
     */
    private fun onDigitKeyTouch(v: View, event: MotionEvent): Boolean {
        val tv = v as android.widget.TextView
        val text = tv.text.toString()
        this@ActivityFinesRequestDriver.onKeyTouch(v, text, event)
        return false
    }

    private fun onDocHintClick(v: View) {
        BottomDialogDocHint.show(this@ActivityFinesRequestDriver, 2)
    }

    /**
     * Skip action. On first input it records the skip and continues without a number: to the
     * add-document flow when no document is attached, otherwise to the car list with an empty
     * number. In any other case it only closes the screen, and onCreate hides this button in those
     * cases.
     */
    private fun onAddDocumentClick(v: View) {
        if (extra.firstInput) {
            AnalyticsHelper.reportSkipped("Штрафы на водителя/")
            val myFinesDoc = extra.myFinesDoc
            if (myFinesDoc == null) {
                AddDocumentLauncher.start(
                    this@ActivityFinesRequestDriver,
                    ExtraAddDocument(extra.fromWelcome, true)
                )
            } else {
                openCarList(
                    true,
                    "",
                    myFinesDoc
                )
            }
        } else {
            finish()
        }
    }

    /**
     * Chooses the path from the extra. Change mode edits the stored driver. First input needs a
     * complete number and opens the car list if a document is attached, otherwise the driver list.
     * Every other case goes through validateLicenseAndSubmit.
     */
    private fun onSubmitClick(v: View) {
        if (extra.changeDoc) {
            handleChangeDoc()
        } else {
            when {
                extra.firstInput -> {
                    if (isLicenseComplete()) {
                        AnalyticsHelper.reportFillingFinished("Штрафы на водителя/", extra.from, createTime)
                        val number = PhoneUtils.getUnmaskedText(binding.driverLicense)
                        val myFinesDoc = extra.myFinesDoc
                        if (myFinesDoc != null) {
                            openCarList(extra.firstInput, number, myFinesDoc)
                        } else {
                            openDriverList(number)
                        }
                    } else {
                        showLicenseError(LICENSE_INPUT_ERROR)
                        AnalyticsHelper.reportInputError("Штрафы на водителя/", extra.from)
                    }
                }
                else -> {
                    validateLicenseAndSubmit()
                }
            }
        }
    }

    /**
     * Saves edits in change mode. The name falls back from the typed text to the stored name and
     * then to a default string. If the number changed, the driver is rewritten, the cache under
     * the old number is cleared and push is enabled; otherwise only the name is stored. When the
     * status is OK the screen closes, even if nothing changed.
     */
    private fun handleChangeDoc() {
        val licenseStatus = getLicenseStatus()
        if (licenseStatus == LICENSE_OK) {
            var name = binding.etDriverName.text.toString()
            if (StringUtils.isEmpty(name)) {
                name = myFinesDriver.name
                if (StringUtils.isEmpty(name)) {
                    name = getString(R.string.my_fines_doc_driver)
                }
            }
            val newDriver = DocInfoAdv.createDriver(
                PhoneUtils.getUnmaskedText(binding.driverLicense),
                name,
                -1)

            if (myFinesDriver != newDriver) {
                if (newDriver.number != myFinesDriver.number) {
                    MyFinesUserData.updateDriver(applicationContext, newDriver.name, newDriver.number, docIndex)
                    // чистим кеш по старым значениям
                    val oldNumber = myFinesDriver.number
                    if (!StringUtils.isEmpty(oldNumber)) {
                        CacheUserData.clearDocumentCache(applicationContext, docIndex, oldNumber, true, false)
                    }
                    PushManager.enablePush(applicationContext)
                } else {
                    MyFinesUserData.setDriverName(applicationContext, newDriver.name, docIndex)
                }
                // From the fines list, a new non-empty number clears the check on the found list
                // for this docIndex and opens the driver fine list for that number. A name-only
                // change instead returns the new name in the result Intent under new_driver_name.
                if (extra.fromFinesList) {
                    if (!StringUtils.isEmpty(newDriver.number) && newDriver.number != myFinesDriver.number) {
                        FinesHelper.getInstance(applicationContext).findList("1", docIndex).clearCheck()
                        val docInfo = ExtraFineDocInfo()
                        val driverInfo = ExtraFineDriverInfo(
                            newDriver.name,
                            newDriver.number,
                            docIndex
                        )
                        MyFinesDriverListActivity.start(this@ActivityFinesRequestDriver, docInfo, driverInfo)
                        setResult(Activity.RESULT_OK)
                    } else if (!StringUtils.isEmpty(newDriver.name) && newDriver.name != myFinesDriver.name) {
                        val data = Intent()
                        data.putExtra("new_driver_name", newDriver.name)
                        setResult(Activity.RESULT_OK, data)
                        IntentExtrasReader.showToast(this@ActivityFinesRequestDriver, R.string.ChangeDocSuccessSave)
                    }
                } else {
                    // Outside the fines list, a saved change only shows the success toast.
                    IntentExtrasReader.showToast(this@ActivityFinesRequestDriver, R.string.ChangeDocSuccessSave)
                }
            }
            finish()
        } else {
            showLicenseError(licenseStatus)
        }
    }

    /**
     * Accepts only an unmasked length of exactly 10. For example, 9 entered characters record an
     * input error and show the format message.
     */
    private fun validateLicenseAndSubmit() {
        val licenseNumber = PhoneUtils.getUnmaskedText(binding.driverLicense)
        when (licenseNumber.length) {
            DRIVER_NUMBER_MAX_LENGTH -> {
                AnalyticsHelper.reportFillingFinished("Штрафы на водителя/", extra.from, createTime)
                openDriverList(licenseNumber)
            }
            else -> {
                AnalyticsHelper.reportInputError("Штрафы на водителя/", extra.from)
                showLicenseError(LICENSE_INPUT_ERROR)
            }
        }
    }

    /**
     * Checks run in order. An incomplete number gives LICENSE_INPUT_ERROR before the duplicate
     * check runs. A number that differs from the stored one and already maps to a driver name
     * gives LICENSE_EXIST_ERROR. Keeping the driver's own number never counts as a duplicate.
     */
    private fun getLicenseStatus(): Int {
        val number = PhoneUtils.getUnmaskedText(binding.driverLicense)
        return when {
            !isLicenseComplete() -> {
                LICENSE_INPUT_ERROR
            }
            number != myFinesDriver.number &&
                    !StringUtils.isEmpty(MyFinesUserData.getDriverNameByLicense(applicationContext, number)) -> {
                LICENSE_EXIST_ERROR
            }
            else -> {
                LICENSE_OK
            }
        }
    }

    /**
     * Any code other than LICENSE_EXIST_ERROR shows the input-format message, and that includes
     * LICENSE_OK.
     */
    private fun showLicenseError(errorCode: Int) {
        binding.tilLicense.error = getString(
            when (errorCode) {
                LICENSE_EXIST_ERROR -> R.string.ChangeDocExistDriver
                else -> R.string.my_fines_form_request_driver_input
            }
        )
    }

    private fun clearLicenseError() {
        binding.tilLicense.error = ""
    }

    /**
     * Uses the field's displayed text length. Lengths 2 to 4 call refreshCarDocs, and every other
     * length, including 0, calls refreshDriverDocs; for example, length 3 picks the first call and
     * length 5 the second.
     */
    private fun updateNameHint() {
        val t = binding.driverLicense.text
        val len = t!!.length
        if (len in 2..4) {
            refreshCarDocs()
        } else {
            refreshDriverDocs()
        }
    }

    /**
     * Compares the unmasked text, so separators added by the mask do not count toward the 10.
     */
    private fun isLicenseComplete(): Boolean {
        val number = PhoneUtils.getUnmaskedText(binding.driverLicense)
        return number.length == DRIVER_NUMBER_MAX_LENGTH
    }

    /**
     * The button state depends only on completeness; getLicenseStatus catches a duplicate number
     * later, on submit.
     */
    private fun updateSubmitButton() {
        ButtonStateHelper.updateState(this, binding.btnSubmit, isLicenseComplete())
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The binding is inflated and mainRequestLayout assigned before super.onCreate, so the
        // base class field is already set while the base onCreate runs.
        binding = FinesRequestDriverBinding.inflate(layoutInflater)
        mainRequestLayout = binding.mainRequestLayout

        super.onCreate(savedInstanceState)

        setContentView(binding.root)

        AnimationActivity.bindToolbarElevation(findViewById<Toolbar>(R.id.toolbar), binding.scrollContent)
        // The !! makes a missing extra throw here, so the screen must be opened with an Intent
        // built by createIntent.
        extra = IntentExtrasReader.getParcelable(intent, EXTRA_KEY, ExtraDriverFinesRequest::class.java)!!
        loadingOfferLayout = findViewById(R.id.loadingOfferLayout)
        AnimationActivity.setLoadingTitle(loadingOfferLayout, getString(R.string.my_fines_request_ocr_doc))
        layoutKeyboard = binding.lDrvKbd.layoutKeyboard
        layoutSecondary = findViewById(R.id.mainInput)
        // Each underscore in the mask is one character slot, 10 in all, matching
        // DRIVER_NUMBER_MAX_LENGTH.
        val textWatcher = MaskedTextWatcher("[__] [__] [______]", binding.driverLicense, object : MaskedTextWatcher.Listener {
            override fun onTextChanged(whole: Boolean, extractedValue: String, formattedValue: String) {
                // Validation and the hint refresh run only while the field has focus. A setText on
                // an unfocused field, such as the change-mode prefill, therefore only updates the
                // submit button.
                if (binding.driverLicense.hasFocus()) {
                    if (!licenseEdited) {
                        licenseEdited = true
                        AnalyticsHelper.reportInputStarted("Штрафы на водителя/", extra.from)
                    }
                    updateNameHint()

                    // More than 10 characters shows the input error and exactly 10 clears it;
                    // shorter input leaves any existing error as it is.
                    when {
                        extractedValue.length > DRIVER_NUMBER_MAX_LENGTH ->
                            showLicenseError(LICENSE_INPUT_ERROR)
                        extractedValue.length == DRIVER_NUMBER_MAX_LENGTH ->
                            clearLicenseError()
                    }
                }
                // Posted, so the button is updated after the current text change has been handled.
                binding.driverLicense.post {
                    updateSubmitButton()
                }
            }
        })
        binding.driverLicense.addTextChangedListener(textWatcher)
        binding.driverLicense.onFocusChangeListener = View.OnFocusChangeListener(::onLicenseFocusChanged)
        binding.etDriverName.onFocusChangeListener = View.OnFocusChangeListener(::onNameFocusChanged)
        // Change mode shows the name field, hides the title and the doc hint, and prefills both
        // fields from the stored driver.
        if (extra.changeDoc) {
            if (!isRecreated()) {
                AnalyticsHelper.reportDocumentChanged("ВУ")
            }
            binding.tvTitle.visibility = View.GONE
            binding.tilDriverName.visibility = View.VISIBLE
            binding.tilLicense.isHintAnimationEnabled = false
            binding.btnDocHint.visibility = View.GONE

            // From the fines list, the position is already the stored index; otherwise it is
            // mapped through getDriverIndex.
            if (extra.fromFinesList) {
                docIndex = extra.position
            } else {
                changeDocMode = true
                docIndex = MyFinesUserData.getDriverIndex(applicationContext, extra.position)
            }
            // A stored driver without a number cannot be edited, so the screen shows a message and
            // closes at once.
            if (StringUtils.isEmpty(myFinesDriver.number)) {
                IntentExtrasReader.showToast(this, R.string.ChangeDocNotFound)
                finish()
            } else {
                // The custom panel starts hidden, so the name field and its system keyboard come
                // first.
                layoutKeyboard.visibility = View.GONE
                binding.etDriverName.postDelayed(::onNameFocusDelayed, 250)
                val name = myFinesDriver.name
                if (name.isNotEmpty()) {
                    binding.etDriverName.setText(name)
                    binding.etDriverName.setSelection(binding.etDriverName.text!!.length)
                    setupToolbarWithTitle(name)
                } else {
                    setupToolbarWithTitle(getString(R.string.my_fines_driver_default_name_start))
                }
                supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_toolbar_svg)
                val number = myFinesDriver.number
                if (number.isNotEmpty()) {
                    binding.driverLicense.setText(number)
                    binding.driverLicense.setSelection(binding.driverLicense.text!!.length)
                }
            }
        } else {
            // A new entry focuses the license field and sets FLAG_ALT_FOCUSABLE_IM, which keeps
            // the window from using the system input method so the custom panel is the input.
            binding.driverLicense.requestFocus()
            val params = binding.layoutLicense.layoutParams as LinearLayout.LayoutParams
            params.topMargin = resources.getDimensionPixelSize(R.dimen.Common_Padding_24dp)
            window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            setupToolbarWithTitle(getString(R.string.my_fines_form_request_driver_request))
        }

        // useTaskStack follows the welcome flag. An entry from the start push also sets
        // startPushRequested, so onBackAction then passes true.
        useTaskStack = extra.fromWelcome
        if (extra.from == "Стартовый пуш") {
            // возвращаться надо на стартовый экран
            startPushRequested = true
            AnalyticsHelper.reportDocumentInputPush()
        }

        setupBackspaceTouch()

        binding.driverLicense.setOnTouchListener(::onLicenseTouch)
        // Outside first input the skip button and its hint are hidden, and the submit label
        // depends on change mode.
        if (!extra.firstInput) {
            binding.btnSubmit.setText(if (extra.changeDoc) R.string.save_to_device else R.string.my_fines_form_check_fines)
            binding.btnSkip.visibility = View.GONE
            binding.skipHint.visibility = View.GONE
        }

        AnalyticsHelper.reportFormShown("Штрафы на водителя/", extra.from)
        binding.tilLicense.setEndIconOnClickListener(::onCameraHintClick)
        applyErrorStyle(binding.tilLicense)
        updateSubmitButton()

        // Every direct TextView child of the keyboard layout forwards its touches through
        // onDigitKeyTouch, letter keys as well as digit keys.
        val childCount = binding.lDrvKbd.layoutKeyboard.childCount
        for (i in 0 until childCount) {
            val v = binding.lDrvKbd.layoutKeyboard.getChildAt(i)
            if (v is android.widget.TextView) {
                v.setOnTouchListener(::onDigitKeyTouch)
            }
        }
        binding.btnDocHint.setOnClickListener(::onDocHintClick)
        binding.btnSkip.setOnClickListener(::onAddDocumentClick)
        binding.btnSubmit.setOnClickListener(::onSubmitClick)
    }

    /**
     * Delete removes the driver at extra.position, shows a message, closes the screen and consumes
     * the item; other items go to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_delete -> {
                MyFinesUserData.deleteDriver(applicationContext, extra.position)
                IntentExtrasReader.showMessage(this, R.string.ChangeDocSuccessDelete)
                finish()
                return true
            }
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
