package org.fenromex.ui.activity.osago

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.core.CloseOsagoFormMessage
import app.core.ResourceUtils
import de.greenrobot.event.EventBus
import org.fenromex.R
import main.java.org.fenromex.utils.osago.calculation.CalculationRequest
import org.fenromex.ui.activity.ActivityTechWorksAbstract
import org.fenromex.ui.views.TextInputLayoutSis
import org.fenromex.utils.helper.OsagoHelper

//класс для всех активностей осаго. содержит общие методы для валидации поля
abstract class ActivityOsagoCommon : ActivityTechWorksAbstract(), TextInputLayoutSis.InputCallback {
    /**
     * Lazy, so applicationContext is read on first use after the activity is attached, not during
     * construction.
     */
    val osagoHelper: OsagoHelper by lazy { OsagoHelper.getInstance(applicationContext) }
    /**
     * Read once on first access, then kept for the life of this activity.
     */
    val calculationRequest: CalculationRequest by lazy { osagoHelper.getLastCalc() }
    // на этих точках проверка формы отклоняется
    private val fieldTops = ArrayList<Int>()
    private var nextButton: View? = null

    override fun showTechWorks() {

    }

    override fun showNormalFlow() {

    }

    abstract fun isFormValid(showErrors: Boolean): Boolean
    abstract fun submitPolicy()
    abstract fun areFieldsValid(): Boolean
    fun addFieldTop(view: View, withParent: Boolean) {
        // With withParent the parent's top is added, so a view at top 40 inside a parent at 300
        // gives 340.
        var top = view.top
        if (withParent) {
            val parent = view.parent
            if (parent is View) {
                top += parent.top
            }
        }

        fieldTops.add(top)
    }

    fun updateButtonState() {
        if (areFieldsValid()) {
            enableButton()
        } else {
            disableButton()
        }
    }

    fun bindNextButton() {
        // Every subclass layout must contain a view with id fabNext.
        val button = findViewById<View>(R.id.fabNext)
        button.setOnClickListener {
            // Submission happens only when all fields pass.
            if (isFormValid(true)) {
                submitPolicy()
            }
        }
        nextButton = button
    }

    fun checkField(view: View, currentResult: Boolean, result: Boolean): Boolean {
        // Always records failed fields, using the view's own top with no parent offset.
        return checkFieldAndRecord(view, currentResult, result, true, false)
    }

    // запоминает позицию невалидного поля
    fun checkFieldAndRecord(view: View, currentResult: Boolean, result: Boolean, addTop: Boolean, parent: Boolean): Boolean {
        // Only failed fields are recorded. Once any field fails, the running result stays false.
        if (!result && addTop) addFieldTop(view, parent)
        return result && currentResult
    }

    open fun releaseHelper() {
        osagoHelper.saveCalculationIfChanged()
    }

    fun scrollToView(nsw: NestedScrollView) {
        // Runs 25 ms later on the view's queue rather than at once. It scrolls down by the
        // button's room, so the focused field clears the button; the dimen depends on the button type.
        nsw.postDelayed({
            nsw.smoothScrollBy(
                0,
                ResourceUtils.getDimenPixels(
                    this@ActivityOsagoCommon,
                    if (nextButton is FloatingActionButton) R.dimen.OsagoButtonBottomPadding else R.dimen.OsagoButtonBottomPaddingBig
                )
            )
        }, 25)
    }

    fun styleMaterialButton(isVisible: Boolean) {
        // The cast relies on callers checking the type first, as enableButton and disableButton
        // do.
        val mbtn = nextButton as MaterialButton
        mbtn.setTextColor(
            ResourceUtils.getColor(
                this,
                if (isVisible) android.R.color.white else R.color.ColorNoFines
            )
        )
        mbtn.backgroundTintList = ContextCompat.getColorStateList(
            this,
            if (isVisible) R.color.secondary else R.color.osago_disabled_btn
        )
    }

    fun styleFab(isVisible: Boolean) {
        val fab = nextButton as FloatingActionButton
        fab.backgroundTintList = ColorStateList.valueOf(
            ResourceUtils.getColor(
                this,
                if (isVisible) R.color.secondary else R.color.osago_disabled_btn
            )
        )
        fab.setImageResource(if (isVisible) R.drawable.ic_arrow_right_white_svg else R.drawable.ic_arrow_right_svg)
    }

    fun enableButton() {

        // A button of any other type is left unstyled.
        if (nextButton is FloatingActionButton) {
            styleFab(true)
        } else if (nextButton is MaterialButton) {
            styleMaterialButton(true)
        }
    }

    fun disableButton() {
        if (nextButton is FloatingActionButton) {
            styleFab(false)
        } else if (nextButton is MaterialButton) {
            styleMaterialButton(false)
        }
    }

    override fun onErrorCountChanged(currentErrorCount: Int) {
        // Any change in error count disables the button. Only onInvalid re-checks areFieldsValid.
        disableButton()
    }

    override fun onCleared(currentErrorCount: Int) {
        disableButton()
    }

    override fun onInvalid(currentErrorCount: Int) {
        updateButtonState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // Paired with the registration in onCreate and done before super.onDestroy, so onEvent
        // stops being delivered.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    fun onEvent(@Suppress("UNUSED_PARAMETER") closeOsagoFormMessage: CloseOsagoFormMessage) {
        // Any CloseOsagoFormMessage closes every activity of this kind that is still registered.
        finish()
    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause. Subclasses may extend it through releaseHelper.
        releaseHelper()
    }

    companion object
}
