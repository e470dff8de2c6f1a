/*
 * Parses, checks and formats dates in one fixed pattern, creating a new SimpleDateFormat on each
 * call so no formatter is shared between threads. Server timestamps go through ImageUtils for
 * their time zone, while isValidDate and formatDate use the device's default zone.
 */
package common;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.core.ImageUtils;

/**
 * Dates of the fines lists, written "dd.MM.yyyy" as the forms enter them.
 */
public abstract class DateHelper {

    private static final String DATE_PATTERN = "dd.MM.yyyy";

    /**
     * A server time in seconds in the API time zone (the device zone when none is set).
     */
    public static Calendar getCalendarFromTimestamp(Context context, long seconds) {
        return ImageUtils.getCalendarFromTimestamp(context, seconds);
    }

    /**
     * True for a real date "dd.MM.yyyy" of minYear or later, e.g. ("31.12.2024", 2000) is valid
     * and "31.02.2024" is not.
     */
    public static boolean isValidDate(String text, int minYear) {
        // The length check rejects texts such as "1.2.2024" before parsing, since the formatter
        // would otherwise accept single digits.
        if (text == null || text.length() != DATE_PATTERN.length()) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        // Non-lenient parsing makes an impossible day such as 31.02 throw instead of rolling over
        // into March.
        format.setLenient(false);
        try {
            Date date = format.parse(text);
            if (date == null) {
                return false;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // The year is read in the device's calendar, e.g. minYear 2000 rejects "31.12.1999".
            return calendar.get(Calendar.YEAR) >= minYear;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * The start of the current year on the device, in milliseconds.
     */
    public static long getYearStart() {
        Calendar calendar = Calendar.getInstance();
        // This set call leaves milliseconds untouched, hence the separate reset below.
        calendar.set(calendar.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * A time in milliseconds as "dd.MM.yyyy", e.g. "05.03.2025".
     */
    public static String formatDate(long millis) {
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(new Date(millis));
    }
}
