/*
 * A date field built from a text input layout and an edit text. Tapping the field opens a spinner
 * date picker: its default date is parsed from the current text, and its bounds come from
 * dayOffset. A picked date goes through applyText, which sets the text, clears any error and may
 * post a listener callback. Call bind or bindWithYearOffset first so callbacks carry the right
 * position. validate shows errorMessage only when the field is empty.
 */
package org.fenromex.ui.views.filled

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder as DatePickerDialogBuilder
import app.core.DateUtils
import app.core.FinesDataSource
import app.core.ImageUtils
import app.core.StringUtils
import org.fenromex.R.styleable as Styleable
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.util.Calendar
import java.util.Date
import org.fenromex.R
import org.fenromex.ui.views.TextInputLayoutSis

class FilledCalendarInput : LinearLayout {

    companion object

    private lateinit var tilCalendar: TextInputLayout
    private lateinit var etCalendar: TextInputEditText
    /**
     * Years added to the picker's default year, only while the text is empty; e.g. -18 moves the
     * parsed year back 18.
     */
    private var yearOffset = 0
    // -111 limits the picker to today at most
    private var dayOffset: Int = -111
    private var errorMessage: String = ""
    private var helperText: String = ""
    private var defaultHelperText: String = ""

    /**
     * Passed back in every listener callback to identify this field.
     */
    private var position: Int = 0
    private var listener: TextInputLayoutSis.InputCallback? = null
    private var dataSource: FinesDataSource? = null

    /**
     * Delegates to the layout's error; isValid treats any non-empty error as invalid.
     */
    var error: CharSequence?
        get() = tilCalendar.error
        set(value) {
            tilCalendar.error = value
        }

    var text: String
        get() = etCalendar.text.toString()
        set(value) {
            etCalendar.setText(value)
        }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initViews(attrs)
    }

    /**
     * Changes the visible helper only while no error shows; an empty helperText falls back to
     * defaultHelperText only if the field is empty, otherwise the helper stays as it was.
     */
    fun setHelperText(helperText: String) {
        this.helperText = helperText
        if (StringUtils.isEmpty(error?.toString())) {
            when {
                !StringUtils.isEmpty(helperText) -> tilCalendar.helperText = helperText
                !StringUtils.isEmpty(defaultHelperText) && StringUtils.isEmpty(text) -> tilCalendar.helperText =
                    defaultHelperText

            }
        }
    }

    /**
     * A non-empty field that already shows an error returns false and keeps that error; only an
     * empty field gets errorMessage.
     */
    fun validate(): Boolean {
        if (isValid()) {
            error = ""
            return true
        }
        if (isEmpty()) {
            error = errorMessage
            return false
        }
        return false
    }

    fun bind(position: Int, text: String, listener: TextInputLayoutSis.InputCallback?, dataSource: FinesDataSource?) {
        this.position = position
        this.listener = listener
        this.dataSource = dataSource
        // isHuman false: a non-empty text is set and the error cleared without a callback, but
        // empty text over a valid field still posts onCleared.
        applyText(text, false)

    }

    fun bindWithYearOffset(position: Int, text: String?, listener: TextInputLayoutSis.InputCallback?, dataSource: FinesDataSource?, yearOffset: Int) {
        bind(position, text ?: "", listener, dataSource)
        // Set after bind, which does not read it; it takes effect on the next picker opening.
        this.yearOffset = yearOffset
    }

    private fun initViews(attrs: AttributeSet?) {
        val rootView = LayoutInflater.from(context).inflate(R.layout.filled_calendar_layout, this, true) as ViewGroup
        tilCalendar = rootView.findViewById(R.id.tilCalendar)
        etCalendar = rootView.findViewById(R.id.etCalendar)

        // attributes: day offset, error message, hint, default helper text
        val a = context.obtainStyledAttributes(attrs, Styleable.FilledCalendarInput, 0, 0)
        // Without the attribute the default -111 keeps the today-maximum behaviour.
        dayOffset = a.getInt(Styleable.FilledCalendarInput_calendarDayOffset, -111)
        errorMessage = a.getString(Styleable.FilledCalendarInput_calendarErrorText) ?: ""
        tilCalendar.hint = a.getString(Styleable.FilledCalendarInput_calendarHint) ?: ""
        defaultHelperText = a.getString(Styleable.FilledCalendarInput_calendarDefaultHelper) ?: ""
        etCalendar.setOnClickListener(View.OnClickListener {
            showDatePicker()
        })
    }

    private fun isEmpty(): Boolean {
        return StringUtils.isEmpty(text)
    }

    /**
     * True when a date is set and no error is shown, without showing any error (the forms' button
     * state check).
     */
    fun hasOtherError(): Boolean = isValid()

    private fun isValid(): Boolean {
        return !isEmpty() && StringUtils.isEmpty(error?.toString())
    }

    private fun showDatePicker() {
        var newDateString = text

        // The parsed calendar supplies the picker's default date before it is reused for the
        // bounds below.
        val calendar = ImageUtils.parseCalendar(text)
        if (StringUtils.isEmpty(newDateString) && yearOffset != 0) {
            calendar.set(Calendar.YEAR, calendar[Calendar.YEAR] + yearOffset)
        }

        // The callback gets a 0-based month, so picking 5 March gives monthOfYear 2, formatted as
        // month 3.
        val dialogBuilder = DatePickerDialogBuilder()
                .context(context)
                .callback { _, year, monthOfYear, dayOfMonth ->
                    newDateString = DateUtils.formatOsagoDate(context, dayOfMonth, monthOfYear + 1, year)
                    applyText(newDateString, true)
                }
                .spinnerTheme(R.style.NumberPickerStyle)
                .showTitle(true)
                .showDaySpinner(true)
                .defaultDate(calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])

        // The -111 case is tested before the resource value, so it wins if both are equal.
        when (dayOffset) {
            -111 -> {
                // defaultDate has already read its ints, so overwriting the calendar here does not
                // change it.
                calendar.time = Date(System.currentTimeMillis())
                dialogBuilder.maxDate(calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])
            }
            context.resources.getInteger(R.integer.withoutDayLimit) -> {
                // no date limit
            }
            else -> {
                // dayOffset is in days; Int times Long gives Long, so large offsets don't
                // overflow. With 1, the earliest date is tomorrow; with -30, thirty days back.
                calendar.time = Date(System.currentTimeMillis() + dayOffset * 86400000L)
                dialogBuilder.minDate(calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])
            }
        }

        val datePickerDialog = dialogBuilder.build()
        datePickerDialog.show()
    }

    /**
     * Empty input never changes the text. A valid field posts onCleared, and an invalid one is
     * left as is.
     */
    private fun applyText(newDateText: String, isHuman: Boolean) {
        if (StringUtils.isEmpty(newDateText)) {
            if (isValid()) {
                postListenerUpdate(false)
            }
            return
        }
        // A callback goes out only when a person picks a date while the field was empty or in
        // error. A second pick on a valid field just replaces the text.
        if (!isValid()) {
            text = newDateText
            if (isHuman) postListenerUpdate(true)
        } else {
            text = newDateText
        }
        // Clears an error left by validate once a date is set.
        if (!StringUtils.isEmpty(error.toString())) error = ""
    }

    /**
     * post defers the call until after the current UI message; nothing is queued without a
     * listener.
     */
    private fun postListenerUpdate(isValid: Boolean) {
        listener?.let { listener ->
            post {
                if (isValid) {
                    listener.onInvalid(position)
                } else {
                    listener.onCleared(position)
                }
            }
        }
    }
}
