/*
 * Provides the shared base for fine-request screens: an on-screen key panel with a press-and-hold
 * preview popup and auto-repeating backspace, camera capture of a document photo after a
 * permission check, and saving of entered car or driver documents before the matching list screen
 * opens. Subclasses supply the form and document-loading steps, which the refresh helpers call in
 * fixed pairs. The camera flow runs from openCameraOrAskPermission through the permission callback
 * to startPhotoCapture, which records the target file in photoPath for getResizedPhotoPath. The
 * screen registers with EventBus in onCreate and finishes on CloseScreenEvent, which the
 * list-opening methods post to close the whole request flow.
 */
package org.fenromex.ui.activity.fines

import android.Manifest
import android.animation.ValueAnimator
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import java.io.File
import androidx.activity.result.ActivityResultLauncher
import app.core.ArticleStorage as AnalyticsHelper
import app.core.BitmapUtils
import app.core.CloseScreenEvent
import app.core.ContextColors
import common.NumberParser as DeviceHelper
import de.greenrobot.event.EventBus
import app.core.FinesHelper
import androidx.core.view.MenuProvider
import app.core.ResourceUtils as MessageHelper
import app.core.PermissionUtils
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission as RequestPermissionContract
import app.core.StringUtils
import androidx.core.app.TaskStackBuilder
import org.fenromex.R
import org.fenromex.data.MyFinesUserData
import org.fenromex.data.extra.ExtraFineCarInfo
import org.fenromex.data.extra.ExtraFineDocInfo
import org.fenromex.data.extra.ExtraFineDriverInfo
import org.fenromex.data.items.doc_info.DocInfoFinesList
import org.fenromex.ui.activity.ActivitySupportQuestions
import org.fenromex.ui.activity.AnimationActivity
import org.fenromex.ui.activity.MainActivity
import main.java.org.fenromex.ui.ActivityFinesRequestAuto

abstract class RequestFinesActivity : AnimationActivity() {
    /**
     * Absolute path of the capture file, set by createPhotoFile; it stays null until a capture URI
     * has been built, and getResizedPhotoPath reads it.
     */
    var photoPath: String? = null
    val inputMethodManager: InputMethodManager by lazy { getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager }

    lateinit var layoutKeyboard: View
    lateinit var popupWindow: android.widget.PopupWindow
    lateinit var tvKeyHint: android.widget.TextView
    lateinit var tvKeyHintAdv: android.widget.TextView
    lateinit var layoutKeyAdv: View
    /**
     * Set after an alternate letter is typed from the popup, which makes onKeyboardText ignore
     * input until the next key ACTION_DOWN in onKeyTouch clears it.
     */
    var suppressKeyboardText: Boolean = false
    /**
     * True only for the driver subclass; it picks which alternate-letter table onKeyTouch uses.
     */
    var isDriverMode: Boolean = false
    lateinit var resultLauncherImage: ActivityResultLauncher<Intent>
    lateinit var resultCameraPermission: ActivityResultLauncher<String>
    lateinit var mainRequestLayout: android.view.ViewGroup
    lateinit var layoutSecondary: View
    lateinit var loadingOfferLayout: View
    /**
     * Chooses the menu that onCreateMenu inflates: the change-document menu when true, the help
     * menu otherwise.
     */
    var changeDocMode: Boolean = false
        get
    /**
     * When false, onCreateMenu inflates nothing, so the screen shows no options menu.
     */
    var menuEnabled: Boolean = true
    /**
     * Main-thread handler that runs the repeating backspace steps.
     */
    val handler: Handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Latest pending backspace step; cancelPendingClear removes it so that a released key stops
     * deleting.
     */
    var clearRunnable: Runnable? = null
    /**
     * When true, launchActivity builds a back stack with the parent activity instead of starting
     * the intent alone.
     */
    var useTaskStack: Boolean = false

    override fun onPreCreate() {
        super.onPreCreate()
        // Registered here, before onCreate, because activity-result launchers must be registered
        // before the activity is started.
        resultCameraPermission =
            registerForActivityResult(RequestPermissionContract()) { granted ->
                if (granted) {
                    startPhotoCapture()
                } else {
                    // On denial, the loading overlay shown by openCameraOrAskPermission is hidden
                    // again.
                    loadingOfferLayout.visibility = View.GONE
                }
                // A denial while the rationale check returns false gets an error toast; a denial
                // while a rationale is still due stays silent.
                if (!granted && !PermissionUtils.shouldShowRationale(this, Manifest.permission.CAMERA)) {
                    MessageHelper.showToast(
                        this, R.string.camera_error
                    )
                }
            }
    }

    /**
     * Creates the capture file and passes its path to CameraActivity through the image launcher;
     * the last argument is 1 for the auto subclass and 2 for any other subclass.
     */
    fun startPhotoCapture() {
        val uri = createPhotoUri()
        // A null URI means the file could not be created, so the failure is shown and reported
        // instead of launching the camera.
        if (uri == null) {
            loadingOfferLayout.visibility = View.GONE
            val message = getString(R.string.my_fines_request_ocr_uri_problem_own)
            Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
            AnalyticsHelper.reportRecognitionError(isAutoMode(), message)
        } else {
            AnalyticsHelper.reportCameraLaunch(isAutoMode())
            resultLauncherImage.launch(
                CameraActivity.createIntent(
                    this,
                    uri.path,
                    if (this is ActivityFinesRequestAuto) 1 else 2
                )
            )
        }
    }

    fun openCameraOrAskPermission() {
        // The overlay goes up first; the denial path and the URI failure path in startPhotoCapture
        // take it down again.
        startLoadingAnimation(applicationContext, loadingOfferLayout)
        // When a rationale is due, the permission request waits until the explanation dialog is
        // dismissed, however it closes; the close button itself does nothing more.
        if (PermissionUtils.shouldShowRationale(this, Manifest.permission.CAMERA)) {
            AlertDialog.Builder(this)
                .setMessage(R.string.camera_permission)
                .setPositiveButton(R.string.dialog_close) { _, _ ->
                }
                .setOnDismissListener {
                    resultCameraPermission.launch(Manifest.permission.CAMERA)
                }
                .show()
        } else {
            resultCameraPermission.launch(Manifest.permission.CAMERA)
        }
    }

    /**
     * Inserts the tapped key's text at the cursor of the focused EditText and ignores taps when no
     * EditText has focus.
     */
    fun onKeyboardText(v: View) {
        if (v is TextView && !suppressKeyboardText) {
            val focusView = currentFocus
            if (focusView is EditText) {
                var pos = focusView.selectionStart
                val str = focusView.text.toString()
                // Cursor at or past the end: append and move to the new end, e.g. "AB" with cursor
                // 2 and key "C" gives "ABC" with cursor 3. setText resets the cursor, so it is set
                // again afterwards.
                if (pos >= str.length) {
                    focusView.setText(str + v.text)
                    pos = focusView.text.length
                    focusView.setSelection(pos)
                } else {
                    // Otherwise insert at the cursor and advance one place, e.g. "AC" with cursor
                    // 1 and key "B" gives "ABC" with cursor 2.
                    val sb = StringBuilder(str).insert(pos, v.text)
                    focusView.setText(sb.toString())
                    pos++
                    focusView.setSelection(pos)
                }
            }
        }
    }

    /**
     * Returns a file URI for the capture file, or null if creating the file throws any exception.
     */
    fun createPhotoUri(): Uri? {
        try {
            return Uri.fromFile(createPhotoFile())
        } catch (ignore: Exception) {
        }
        return null
    }

    fun applyErrorStyle(textInputLayout: com.google.android.material.textfield.TextInputLayout) {
        // Restyles the error label inside a TextInputLayout with a background colour, the layout's
        // full width and vertical padding; if the label is not found, nothing changes.
        val tvError = textInputLayout.findViewById<android.widget.TextView>(R.id.textinput_error)
        if (tvError != null) {
            // Posted so it runs after layout, when measuredWidth is known; a width of 0 leaves the
            // label's own width as it was.
            textInputLayout.post {
                tvError.setBackgroundColor(
                    ContextColors.getColor(this@RequestFinesActivity, R.color.InsBackMain)
                )
                val width = textInputLayout.measuredWidth
                if (width > 0) {
                    tvError.layoutParams.width = width
                }
                val pad = resources.getDimensionPixelSize(R.dimen.FinesRequestMistakePadding)
                tvError.setPadding(0, pad, 0, pad)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-lays out the key panel and reapplies the list width when the activity handles a
        // configuration change itself.
        layoutKeyboard.requestLayout()
        applyListWidth(applicationContext, mainRequestLayout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // mainRequestLayout must already be assigned at this point, or the lateinit access throws.
        applyListWidth(applicationContext, mainRequestLayout)
        registerBackHandler()
        // One popup is reused for every key press; onKeyTouch only changes its text and position.
        popupWindow = android.widget.PopupWindow(applicationContext).apply {
            width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(ContextColors.getDrawable(applicationContext, R.drawable.card_white_pressed))
        }
        val popupView = layoutInflater.inflate(R.layout.popup_key, null)
        popupWindow.contentView = popupView
        tvKeyHint = popupView.findViewById(R.id.tvKeyHint)
        tvKeyHintAdv = popupView.findViewById(R.id.tvKeyHintAdv)
        layoutKeyAdv = popupView.findViewById(R.id.layoutKeyAdv)
        tvKeyHint.setOnClickListener { if (popupWindow.isShowing) popupWindow.dismiss() }
        // Typing the alternate letter sets the suppress flag so that no further key text is
        // inserted until the next press starts.
        tvKeyHintAdv.setOnClickListener { v ->
            onKeyboardText(v)
            suppressKeyboardText = true
            if (popupWindow.isShowing) popupWindow.dismiss()
        }
        isDriverMode = this is ActivityFinesRequestDriver
        // Registered for CloseScreenEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this)
        // The provider is tied to this activity's lifecycle, and menuEnabled and changeDocMode are
        // read each time the menu is created.
        addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: android.view.Menu, menuInflater: android.view.MenuInflater) {
                if (menuEnabled) {
                    menuInflater.inflate(
                        if (changeDocMode) R.menu.menu_change_doc else R.menu.help_menu,
                        menu
                    )
                }
            }

            override fun onMenuItemSelected(item: android.view.MenuItem): Boolean {
                // Only the help item is handled here; returning false leaves other items to other
                // handlers.
                return if (item.itemId == R.id.action_help) {
                    ActivitySupportQuestions.start(
                        this@RequestFinesActivity, 6, null, null, null, null, null
                    )
                    true
                } else false
            }
        }, this)
    }

    override fun onDestroy() {
        // Unregistering and cancelling the pending backspace step keep callbacks from reaching a
        // destroyed activity.
        EventBus.getDefault().unregister(this)
        cancelPendingClear()
        super.onDestroy()
    }

    /**
     * Shows the key preview popup while a key is held and hides it shortly after release.
     */
    fun onKeyTouch(view: View, text: String, motionEvent: android.view.MotionEvent) {
        when (motionEvent.action) {
            android.view.MotionEvent.ACTION_DOWN -> {
                suppressKeyboardText = false
                tvKeyHint.text = text
                val loc = IntArray(2)
                view.getLocationInWindow(loc)
                // Some keys offer an alternative letter in the popup
                if (isDriverMode) {
                    // In driver mode three keys map to an alternate letter; any other key hides
                    // the alternate area.
                    val alter = when (text) {
                        "\u0415" -> "\u0401"
                        "\u0418" -> "\u0419"
                        "\u0428" -> "\u0429"
                        else -> null
                    }
                    if (alter != null) {
                        layoutKeyAdv.visibility = View.VISIBLE
                        tvKeyHintAdv.text = alter
                    } else {
                        layoutKeyAdv.visibility = View.GONE
                    }
                } else {
                    // In car mode only one key has an alternate, the Latin "D".
                    if (text == "\u0414") {
                        layoutKeyAdv.visibility = View.VISIBLE
                        tvKeyHintAdv.text = "D"
                    } else {
                        layoutKeyAdv.visibility = View.GONE
                    }
                }
                // The popup is placed one key height above the key and is shown only when both
                // window coordinates are positive.
                if (loc[0] > 0 && loc[1] > 0) {
                    var height = view.height
                    // Heights under 20 px are replaced by a dimension value, so a key measured as
                    // 0 high still lifts the popup by that margin.
                    if (height < 20) height = resources.getDimensionPixelOffset(R.dimen.FinesRequestKeyboardPopupMargin)
                    popupWindow.showAtLocation(view, android.view.Gravity.NO_GRAVITY, loc[0], loc[1] - height)
                }
            }
            android.view.MotionEvent.ACTION_UP,
            android.view.MotionEvent.ACTION_CANCEL -> {
                // The 75 ms delay keeps the preview visible briefly after release.
                tvKeyHint.postDelayed({
                    if (popupWindow.isShowing) popupWindow.dismiss()
                }, 75)
            }
        }
    }

    /**
     * EventBus delivers each posted CloseScreenEvent to every registered subscriber, including
     * this screen, which then finishes.
     */
    fun onEvent(event: CloseScreenEvent) {
        finish()
    }

    fun setupBackspaceTouch() {
        // Holding backspace deletes at once and then repeats until release; returning false leaves
        // the event unconsumed for the view's own handling.
        findViewById<android.view.View>(R.id.ivBackspace).setOnTouchListener { _, event ->
            val view = currentFocus
            if (view is EditText) {
                when (event.action) {
                    android.view.MotionEvent.ACTION_DOWN -> scheduleBackspace(true)
                    android.view.MotionEvent.ACTION_CANCEL,
                    android.view.MotionEvent.ACTION_UP -> cancelPendingClear()
                }
            }
            false
        }
    }

    /**
     * Always uses the same name in the app's external pictures directory, so each capture
     * overwrites the last; the path is stored in photoPath.
     */
    fun createPhotoFile(): File {
        val photoFile = File(
            getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ScreenDataFineOcr.jpg"
        )
        if (!photoFile.exists()) {
            photoFile.createNewFile()
        }
        photoPath = photoFile.absolutePath

        return photoFile
    }

    fun deletePhotoFile() {
        val photoFile = File(
            getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ScreenDataFineOcr.jpg"
        )
        // Removes that same fixed file so a failed capture is not kept.
        if (photoFile.exists()) photoFile.delete()
    }

    fun getResizedPhotoPath(): String {
        // Scales the captured photo with 400 and 600 as size arguments; it depends on photoPath
        // having been set by createPhotoFile.
        return BitmapUtils.scalePath(photoPath, 400, 600, true)
    }

    protected fun isAutoMode(): Boolean {
        // Any subclass other than the driver one counts as auto mode in the analytics reports.
        return this !is ActivityFinesRequestDriver
    }

    abstract fun loadCarDocs()

    abstract fun loadDriverDocs()

    /**
     * Sends a delete key event to the focused field, then reschedules itself while text remains:
     * 400 ms after the first press, then every 75 ms. E.g. holding on "ABC" with the cursor at the
     * end deletes C at once, B after 400 ms, A 75 ms later, then stops.
     */
    fun scheduleBackspace(firstTime: Boolean) {
        val view = currentFocus
        if (view is android.widget.EditText) {
            val length = view.text.toString().length
            if (length > 0) {
                if (firstTime) {
                    val e = android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DEL)
                    view.dispatchKeyEvent(e)
                } else {
                    val e = android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DEL)
                    view.dispatchKeyEvent(e)
                }
                // Checked again after the delete, so an emptied field schedules no further step.
                if (view.text.toString().length > 0) {
                    clearRunnable = Runnable {
                        scheduleBackspace(false)
                    }
                    handler.postDelayed(clearRunnable!!, if (firstTime) 400L else 75L)
                }
            }
        }
    }

    fun cancelPendingClear() {
        // Only the most recently stored step is removed; each step stores its successor before
        // posting it, so that is the pending one.
        clearRunnable?.let { handler.removeCallbacks(it) }
    }

    protected abstract fun showCarForm()

    protected abstract fun showDriverForm()

    /**
     * Back behaviour: an open key panel is hidden first; otherwise the screen either goes to the
     * main screen and closes the request flow, or just finishes.
     */
    fun closeOrReturnToMain(closeOnFinish: Boolean) {
        if (layoutKeyboard.visibility == View.GONE) {
            if (closeOnFinish) {
                MainActivity.launch(this)
                // Posting CloseScreenEvent finishes this and every other registered request
                // screen.
                EventBus.getDefault().post(CloseScreenEvent())
            } else {
                finish()
            }
        } else {
            hideKeyboardPanel()
        }
    }

    // Shows the system keyboard, or hides the custom one if it is open
    fun showSystemKeyboard(editText: EditText?) {
        if (layoutKeyboard.visibility == View.GONE) {
            inputMethodManager.showSoftInput(editText, 0)
        } else {
            layoutKeyboard.visibility = View.GONE
        }
    }

    fun hideSystemKeyboard(editText: EditText) {
        inputMethodManager.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    /**
     * Animates the panel height from 0 to its measured height over 300 ms; does nothing when the
     * panel is already visible.
     */
    fun showKeyboardPanel() {
        if (layoutKeyboard.visibility == View.GONE) {
            layoutKeyboard.visibility = View.VISIBLE
            // Measured right after becoming visible to get the target height for the animation.
            layoutKeyboard.measure(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
            val anim = ValueAnimator.ofInt(0, layoutKeyboard.measuredHeight).apply {
                duration = 300
                addUpdateListener { animation ->
                    val v = animation.animatedValue as Int
                    // The cast requires the panel's parent to be a LinearLayout.
                    val lp = layoutKeyboard.layoutParams as android.widget.LinearLayout.LayoutParams
                    lp.height = v
                    layoutKeyboard.requestLayout()
                }
            }
            anim.start()
        }
    }

    fun hideKeyboardPanel() {
        // Runs the reverse animation and sets GONE only when it ends, so visibility checks
        // elsewhere still see VISIBLE during those 300 ms.
        val anim = ValueAnimator.ofInt(layoutKeyboard.measuredHeight, 0).apply {
            duration = 300
            addUpdateListener { animation ->
                val v = animation.animatedValue as Int
                layoutKeyboard.layoutParams.height = v
                layoutKeyboard.requestLayout()
            }
            addListener(object : android.animation.Animator.AnimatorListener {
                override fun onAnimationStart(animation: android.animation.Animator) {}
                override fun onAnimationRepeat(animation: android.animation.Animator) {}
                override fun onAnimationCancel(animation: android.animation.Animator) {}
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    layoutKeyboard.visibility = View.GONE
                }
            })
        }
        anim.start()
    }

    /**
     * Saves the entered car, and the driver licence if one is given, then opens the car list with
     * the stored index; carId and regionId are passed on as brand and model ids.
     */
    fun openCarList(closeOnFinish: Boolean, driverLicenseNumber: String?, myFinesCarTmp: org.fenromex.data.items.doc_info.DocInfoAdv) {
        val carNumber = myFinesCarTmp.number
        val carBrandId = myFinesCarTmp.carId
        val carModelId = myFinesCarTmp.regionId
        // An empty number skips the lookup; -1 means the car is not stored yet.
        val index = if (!StringUtils.isEmpty(carNumber)) MyFinesUserData.findCarIndex(applicationContext, carNumber) else -1
        if (index != -1) {
            // Known car: its stored brand, model and number are overwritten with the new values.
            MyFinesUserData.updateCarDetails(applicationContext, index, carBrandId, carModelId, carNumber)
            // A given licence is added as a new driver document; -1 marks that no driver was
            // given.
            val driverIndex = if (!StringUtils.isEmpty(driverLicenseNumber)) addDriverDocument(driverLicenseNumber) else -1
            val intent = MyFinesCarListActivity2.createIntent(
                this,
                ExtraFineCarInfo(
                    carIndex = index,
                    carBrandId = carBrandId,
                    carModelId = carModelId,
                    carNumber = carNumber,
                    selectedDriverIndex = driverIndex,
                    driverLicenseNumber = driverLicenseNumber
                ),
                ExtraFineDocInfo()
            )
            // A caller that waits for a result (the insurance tab) gets the saved car.
            setResult(RESULT_OK, Intent().putExtra("new_car", MyFinesUserData.loadCar(applicationContext, index)))
            launchActivity(intent, MyFinesCarListActivity2::class.java)
            // Either closes the whole request flow through the event bus or only this screen.
            if (closeOnFinish) EventBus.getDefault().post(CloseScreenEvent()) else finish()
        } else {
            var carIndex: Int
            var driverIndex: Int
            // New car: it is made active only when no licence is given; with a licence, the driver
            // document is added as active instead.
            if (!StringUtils.isEmpty(driverLicenseNumber)) {
                carIndex = addCarDocument(carNumber, carBrandId, carModelId, false)
                driverIndex = addDriverDocument(driverLicenseNumber)
            } else {
                carIndex = addCarDocument(carNumber, carBrandId, carModelId, true)
                driverIndex = -1
            }
            val intent = MyFinesCarListActivity2.createIntent(
                this,
                ExtraFineCarInfo(
                    carIndex = carIndex,
                    carBrandId = carBrandId,
                    carModelId = carModelId,
                    carNumber = carNumber,
                    carValid = true,
                    selectedDriverIndex = driverIndex,
                    driverLicenseNumber = driverLicenseNumber
                ),
                ExtraFineDocInfo()
            )
            setResult(RESULT_OK, Intent().putExtra("new_car", MyFinesUserData.loadCar(applicationContext, carIndex)))
            launchActivity(intent, MyFinesCarListActivity2::class.java)
            if (closeOnFinish) EventBus.getDefault().post(CloseScreenEvent()) else finish()
        }
    }

    /**
     * Opens the driver list for the licence, adding it first when it is not stored; unlike
     * openCarList, it always posts CloseScreenEvent afterwards.
     */
    fun openDriverList(driverLicenseNumber: String?) {
        val index = if (!StringUtils.isEmpty(driverLicenseNumber)) MyFinesUserData.findDriverIndex(applicationContext, driverLicenseNumber) else -1
        if (index != -1) {
            var name = MyFinesUserData.getDriverNameByLicense(applicationContext, driverLicenseNumber)
            // Falls back to a default name when the stored driver has none.
            if (StringUtils.isEmpty(name)) name = getString(R.string.my_fines_default_driver_name)
            launchActivity(
                MyFinesDriverListActivity.createIntent(
                    this,
                    ExtraFineDriverInfo(
                        driverInfo = name,
                        driverLicenseNumber = driverLicenseNumber,
                        driverIndex = index
                    ),
                    ExtraFineDocInfo()
                ),
                MyFinesDriverListActivity::class.java
            )
        } else {
            val selected = addDriverDocument(driverLicenseNumber)
            launchActivity(
                MyFinesDriverListActivity.createIntent(
                    this,
                    ExtraFineDriverInfo(
                        driverLicenseNumber = driverLicenseNumber,
                        driverIndex = selected,
                        driverValid = true
                    ),
                    ExtraFineDocInfo()
                ),
                MyFinesDriverListActivity::class.java
            )
        }
        EventBus.getDefault().post(CloseScreenEvent())
    }

    private fun launchActivity(intent: Intent, parentActivity: Class<*>) {
        // With useTaskStack, the parent chain declared for parentActivity is placed under the
        // intent, so Back leads up through it.
        if (useTaskStack) {
            val stack = TaskStackBuilder.create(applicationContext)
            stack.addParentStack(parentActivity)
            stack.addNextIntent(intent)
            stack.startActivities()
        } else {
            startActivity(intent)
        }
    }

    /**
     * The overlay is always hidden and the capture file always deleted; the message is reported
     * and shown only while the screen is not finishing.
     */
    fun showErrorMessage(messageRes: Int) {
        loadingOfferLayout.visibility = View.GONE
        if (!isFinishing) {
            val message = getString(messageRes)
            AnalyticsHelper.reportRecognitionError(isAutoMode(), message)
            showToast(message)
        }
        deletePhotoFile()
    }

    fun showServerError() {
        loadingOfferLayout.visibility = View.GONE
        if (!isFinishing) {
            // Uses CommonServerError when DeviceHelper.isNetworkAvailable returns true and
            // CommonServerNetError otherwise; unlike showErrorMessage, the photo file is kept.
            val message = if (DeviceHelper.isNetworkAvailable(applicationContext)) {
                getString(R.string.CommonServerError)
            } else {
                getString(R.string.CommonServerNetError)
            }
            AnalyticsHelper.reportRecognitionError(isAutoMode(), message)
            showToast(message)
        }
    }

    /**
     * Each refresh helper runs two subclass steps in a fixed order; refreshDriverDocs shows the
     * car form and reloads car documents.
     */
    protected fun refreshCarDocs() {
        loadDriverDocs()
        loadCarDocs()
    }

    protected fun refreshDriverDocs() {
        showCarForm()
        loadCarDocs()
    }

    protected fun refreshDriverForm() {
        loadDriverDocs()
        showDriverForm()
    }

    fun setViewEnabled(view: View, enabled: Boolean) {
        // Both flags are cleared so a disabled key ignores taps; its colour is set separately by
        // setKeyTextColor.
        view.isClickable = enabled
        view.isEnabled = enabled
    }

    fun enableKeyHint(tvLetter: android.widget.TextView) {
        setViewEnabled(tvLetter, true)
        setKeyTextColor(tvLetter, true)
    }

    fun disableKeyHint(tvLetter: android.widget.TextView) {
        setViewEnabled(tvLetter, false)
        setKeyTextColor(tvLetter, false)
    }

    fun setKeyTextColor(tvLetter: android.widget.TextView, enabled: Boolean) {
        val tc = if (enabled) R.color.my_primary_text_default_material_light else R.color.KeyboardPassiveColor
        tvLetter.setTextColor(MessageHelper.getColor(this, tc))
    }

    // Document type "2" is a car, "1" is a driver licence
    protected fun addCarDocument(
        carNumber: String?, carBrandId: String?, carModelId: String?, setActive: Boolean
    ): Int {
        // A car document gets a default name formatted with 1 and the given brand and model ids.
        val doc = DocInfoFinesList(
            "2", carNumber, getString(R.string.my_fines_car_default_name, 1), carBrandId, carModelId, true
        )
        // Returns the index assigned by FinesHelper, which callers pass on in the list-screen
        // extras.
        return FinesHelper.getInstance(applicationContext).addItem(doc, setActive)
    }

    protected fun addDriverDocument(driverLicenseNumber: String?): Int {
        // A driver document has empty brand and model fields and is always added as active.
        return FinesHelper.getInstance(applicationContext).addItem(
            DocInfoFinesList(
                "1", driverLicenseNumber, getString(R.string.my_fines_driver_default_name, 1), "", "", false
            ),
            true
        )
    }

    fun showToast(message: String?) {
        val toast = Toast.makeText(applicationContext, message, Toast.LENGTH_LONG)
        // Shown at the top, offset by the ToastAttemptsMarginTop dimension, instead of the default
        // position.
        toast.setGravity(Gravity.TOP, 0, resources.getDimensionPixelOffset(R.dimen.ToastAttemptsMarginTop))
        toast.show()
    }

    companion object {
        internal const val MAX_KEY_ROWS = 8
    }
}
