package com.tsongkha.spinnerdatepicker;

import android.app.AlertDialog;
import android.content.Context;

/** Stand-in (see DatePicker): a dialog holding the spinner picker that reports the chosen date on OK. */
public class DatePickerDialog extends AlertDialog {
    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    DatePickerDialog(Context context, int theme, OnDateSetListener listener, DatePicker picker, boolean showTitle) {
        super(context, theme);
        setView(picker);
        // The title is set once from the starting date; the library's dialog retitles on each
        // spinner change.
        if (showTitle) {
            setTitle(android.text.format.DateFormat.getMediumDateFormat(context)
                    .format(new java.util.GregorianCalendar(picker.getYear(), picker.getMonth(), picker.getDayOfMonth()).getTime()));
        }
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> {
            if (listener != null) {
                listener.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (dialog, which) -> dialog.cancel());
    }
}
