/*
 * Shows a spinner date dialog when the bordered field is tapped. The dialog starts from the
 * layout's current date text and is bounded by an integer attribute from the styled attributes.
 * The chosen date comes back through DateSetListener, which writes it into the same frame layout.
 */
package org.fenromex.ui.views.border;

import android.content.res.TypedArray;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import util.DateDialogBuilder;
import common.NumberParser;
import app.core.StringUtils;

import org.fenromex.R;

public class DateClickListener implements View.OnClickListener {

    final MaterialFrameLayout frameLayout;
    final String hint;
    final TextView view;
    final TypedArray array;
    final int attrIndex;

    public DateClickListener(MaterialFrameLayout frameLayout, String hint, TextView view, TypedArray array, int attrIndex) {
        this.frameLayout = frameLayout;
        this.hint = hint;
        this.view = view;
        this.array = array;
        this.attrIndex = attrIndex;
    }

    @Override
    public void onClick(View v) {
        Calendar calendar = NumberParser.parseCalendar(frameLayout.dateText);
        // Shift the starting year only while the field holds no date. For example, an offset of
        // -18 starts the dialog 18 years before the parsed calendar's year.
        if (StringUtils.isEmpty(frameLayout.dateText) && frameLayout.yearOffset != 0) {
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + frameLayout.yearOffset);
        }

        DateDialogBuilder builder = new DateDialogBuilder();
        builder.setContext(frameLayout.getContext());
        builder.setCallback(new DateSetListener(this));
        builder.setStyle(R.style.NumberPickerStyle);
        builder.setShowTitle(true);
        builder.setShowDaySpinner(true);
        builder.setDefaultDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // An unset attribute falls back to todayMarker, so by default the dialog is capped at
        // today.
        int defaultDays1 = array.getInt(attrIndex,
                frameLayout.todayMarker);
        // The calendar is reused here after its default date was already passed to the builder.
        if (defaultDays1 == frameLayout.todayMarker) {
            calendar.setTime(new Date(System.currentTimeMillis()));
            builder.setMaxDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        } else if (defaultDays1 != frameLayout.getContext().getResources().getInteger(R.integer.withoutDayLimit)) {
            // The 24L keeps the millisecond arithmetic in long, so large day counts don't overflow
            // int. For example, 3 makes three days from now the earliest date.
            calendar.setTime(new Date(System.currentTimeMillis() + defaultDays1 * 24L * 60 * 60 * 1000));
            builder.setMinDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
        builder.build().show();
        if (frameLayout.iconListener != null) {
            frameLayout.iconListener.onIconClick(frameLayout.iconIndex);
        }
    }


}
