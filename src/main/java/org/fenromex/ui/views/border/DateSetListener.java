/*
 * Receives the date picked in the dialog, formats it, and stores and displays it on the owning
 * frame layout.
 */
package org.fenromex.ui.views.border;

import com.tsongkha.spinnerdatepicker.DatePicker;

import util.DateDialog;
import app.core.DateFormatter;

public class DateSetListener implements DateDialog.Callback {
    private final DateClickListener clickListener;

    public DateSetListener(DateClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onDateSelected(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        MaterialFrameLayout layout = clickListener.frameLayout;
        // The picker's month is zero-based, so March arrives as 2 and is formatted as 3.
        layout.dateText = DateFormatter.formatDate(layout.getContext(), dayOfMonth, monthOfYear + 1, year);
        layout.setValue(layout.dateText, clickListener.hint, clickListener.view, true);
    }
}
