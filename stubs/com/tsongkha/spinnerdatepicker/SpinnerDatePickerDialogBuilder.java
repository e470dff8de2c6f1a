package com.tsongkha.spinnerdatepicker;

import android.content.Context;
import android.view.View;

import java.util.GregorianCalendar;

/** Stand-in (see DatePicker): builds the spinner date dialog. Months are zero-based, as in Calendar. */
public class SpinnerDatePickerDialogBuilder {
    private Context context;
    private DatePickerDialog.OnDateSetListener callback;
    private int theme;
    private boolean showTitle = true;
    private boolean showDaySpinner = true;
    private GregorianCalendar defaultDate = new GregorianCalendar();
    private GregorianCalendar maxDate;
    private GregorianCalendar minDate;

    public SpinnerDatePickerDialogBuilder context(Context context) {
        this.context = context;
        return this;
    }

    public SpinnerDatePickerDialogBuilder callback(DatePickerDialog.OnDateSetListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Passed below as the theme of the whole dialog; in the library it styles the number pickers
     * only.
     */
    public SpinnerDatePickerDialogBuilder spinnerTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public SpinnerDatePickerDialogBuilder showTitle(boolean showTitle) {
        this.showTitle = showTitle;
        return this;
    }

    public SpinnerDatePickerDialogBuilder showDaySpinner(boolean showDaySpinner) {
        this.showDaySpinner = showDaySpinner;
        return this;
    }

    public SpinnerDatePickerDialogBuilder defaultDate(int year, int monthOfYear, int dayOfMonth) {
        defaultDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        return this;
    }

    public SpinnerDatePickerDialogBuilder maxDate(int year, int monthOfYear, int dayOfMonth) {
        maxDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        return this;
    }

    public SpinnerDatePickerDialogBuilder minDate(int year, int monthOfYear, int dayOfMonth) {
        minDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        return this;
    }

    public DatePickerDialog build() {
        DatePicker picker = new DatePicker(context);
        if (maxDate != null) {
            picker.picker.setMaxDate(maxDate.getTimeInMillis());
        }
        if (minDate != null) {
            picker.picker.setMinDate(minDate.getTimeInMillis());
        }
        picker.picker.updateDate(defaultDate.get(GregorianCalendar.YEAR), defaultDate.get(GregorianCalendar.MONTH),
                defaultDate.get(GregorianCalendar.DAY_OF_MONTH));
        if (!showDaySpinner) {
            // If the platform has no view with this id, the day spinner stays visible; the library
            // always hides its own day spinner.
            int dayId = context.getResources().getIdentifier("day", "id", "android");
            View day = dayId == 0 ? null : picker.picker.findViewById(dayId);
            if (day != null) {
                day.setVisibility(View.GONE);
            }
        }
        return new DatePickerDialog(context, theme, callback, picker, showTitle);
    }
}
