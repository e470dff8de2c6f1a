package org.fenromex.ui.activity.osago

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.core.CloseOsagoFormMessage
import app.core.KeyboardUtils
import app.core.ResourceUtils
import common.NumberParser
import common.ResultEvent
import de.greenrobot.event.EventBus
import org.fenromex.R
import main.java.org.fenromex.utils.osago.calculation.CalculationRequest
import org.fenromex.data.ServerError
import org.fenromex.ui.activity.ActivityTechWorksAbstract
import org.fenromex.ui.views.TextInputLayoutSis
import org.fenromex.utils.helper.OsagoHelper
import main.java.org.fenromex.ui.osago.ActivityOsagoAuto
import main.java.org.fenromex.ui.osago.ActivityOsagoResultPage

//класс для всех активностей осаго. содержит общие методы для валидации поля
abstract class ActivityOsagoCommon : ActivityTechWorksAbstract(), TextInputLayoutSis.InputCallback,
    TextInputLayoutSis.ValueChangeListener {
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
    val fieldTops = ArrayList<Int>()
    var nextButton: View? = null

    /*
     * The older calculator's state (its steps extend this class). Each part is made on first use,
     * so the screens that never touch it are left as they were.
     */
    private var calculatorValue: OsagoHelper? = null
    var calculator: OsagoHelper
        get() = calculatorValue ?: osagoHelper.also { calculatorValue = it }
        set(value) { calculatorValue = value }
    /** The calculation the steps fill in: the helper's current request */
    val request: CalculationRequest get() = calculationRequest
    private var inexactValue: Boolean? = null
    /**
     * Использовать ли приблизительный расчет
     */
    var inexact: Boolean
        get() = inexactValue ?: (!request.isExact).also { inexactValue = it }
        set(value) { inexactValue = value }

    /**
     * Имеет смысл в страницах с вариантами, по завершении работы экрана этот признак говорит
     * вернуться на страницу с вариантами или на результаты
     */
    var fromResultPage = false

    val appContext: Context get() = applicationContext

    /**
     * Признак того, что ошибка с сервера уже исправлена
     */
    @JvmField var errorFix = false

    /**
     * Ошибка, если она была доступна при открытии экрана
     */
    @JvmField var serverError: ServerError? = null

    /**
     * Определяет, был ли открыт этот экран с ошибкой с сервера, которая ещё не исправлена
     */
    open fun hasServerError(): Boolean = serverError != null && !errorFix

    /**
     * Cancels a running calculation; one that is not running is left alone.
     */
    open fun cancelCalculation() {
        calculatorValue?.cancel()
    }

    /**
     * Sets the text of the next step button (fabNext), when that button shows text.
     */
    fun setNextButtonText(text: String) {
        val button = findViewById<View>(R.id.fabNext)
        if (button is TextView) {
            button.text = text
        }
    }

    /**
     * The calculator's next button: a valid form goes on, except that a step opened from the
     * result page (all but the car step) saves the request and closes.
     */
    fun setupNextButton() {
        val button = findViewById<View>(R.id.fabNext)
        nextButton = button
        button.setOnClickListener {
            if (isFormValid(true)) {
                if (fromResultPage && this !is ActivityOsagoAuto) {
                    osagoHelper.saveCalculationIfChanged()
                    finish()
                } else {
                    submitPolicy()
                }
            }
        }
    }

    /**
     * Настраивает выпадающий список и скрывает клавиатуру при фокусе на нём
     */
    fun setupDropdown(inputLayout: TextInputLayoutSis, autoCompTV: AutoCompleteTextView, filling: String?) {
        inputLayout.bindInput(inputLayout.id, autoCompTV, filling, this)
        val values: List<String> = NumberParser.numbers(50)
        autoCompTV.setAdapter(ArrayAdapter(this, R.layout.dropdown_menu_popup_item, values))
        autoCompTV.setOnItemClickListener { _, _, _, _ -> onInvalid(inputLayout.id) }
        autoCompTV.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                KeyboardUtils.hideKeyboard(appContext, autoCompTV)
            }
        }
    }

    fun setupToolbar(@StringRes title: Int, step: Int, stepsCount: Int, changeTitle: Boolean) {
        setSupportActionBar(findViewById<Toolbar>(R.id.my_awesome_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportInvalidateOptionsMenu()
        if (changeTitle) {
            findViewById<TextView>(R.id.toolbar_title).setText(title)
        }
        findViewById<TextView>(R.id.toolbarSubtitle).text = getString(R.string.OsagoSubTitle, step, stepsCount)
        setupNextButton()
    }

    /**
     * Прокручивает экран к ближайшему полю с невалидным значением: the nearest recorded top at or
     * below the current offset, else the nearest above it. The recorded tops are used up unless skip.
     */
    fun scrollToSavedPosition(skip: Boolean, scrollView: NestedScrollView, animate: Boolean) {
        if (skip) return
        val currentScrollY = scrollView.scrollY
        val below = fieldTops.filter { it - currentScrollY >= 0 }.minByOrNull { it - currentScrollY }
        val above = fieldTops.filter { it - currentScrollY < 0 }.minByOrNull { currentScrollY - it }
        val pos = below ?: above
        if (pos != null) {
            if (animate) {
                scrollView.post { scrollView.smoothScrollTo(0, pos) }
            } else {
                scrollView.scrollTo(0, pos)
            }
        }
        fieldTops.clear()
    }

    /**
     * A bordered field (date, choice) that gets a value counts like a text field whose error was
     * cleared; one that loses it counts like an emptied text field.
     */
    override fun onFieldFilled(id: Int) {
        onInvalid(id)
    }

    override fun onFieldCleared(id: Int) {
        onCleared(id)
    }

    /**
     * The calculator's run has ended: any success closes the step, a failure closes every step
     * but the result page.
     */
    fun onEvent(result: ResultEvent) {
        if (result.isSuccess || this !is ActivityOsagoResultPage) {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        fromResultPage = intent.getBooleanExtra(EXTRA_FROM_RESULT_PAGE, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(EXTRA_FROM_RESULT_PAGE, fromResultPage)
    }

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
        // Emptying the calculator's mileage or apartment field leaves the button state alone.
        if (currentErrorCount == R.id.tilCarMilage || currentErrorCount == R.id.tilAppartment) return
        disableButton()
    }

    override fun onInvalid(currentErrorCount: Int) {
        updateButtonState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        // A true intent extra wins; saved state is read only when the intent says false.
        fromResultPage = intent.getBooleanExtra(EXTRA_FROM_RESULT_PAGE, false) ||
            (savedInstanceState?.getBoolean(EXTRA_FROM_RESULT_PAGE, false) ?: false)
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
        // Leaving the foreground cancels any running calculation.
        cancelCalculation()
    }

    companion object {
        const val EXTRA_FROM_RESULT_PAGE = "from_result_page"
    }
}
