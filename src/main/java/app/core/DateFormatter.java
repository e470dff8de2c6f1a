/*
 * Extends Joda's DateTimeFormatter by reusing a base formatter's printer and parser, and stores
 * one instant in millis. Instances made through DateFormats are bound to their creation time,
 * while the public constructor binds a given time and uses the form pattern. format(pattern)
 * ignores the formatter's own pattern and prints the stored instant with a new one. parse uses the
 * formatter's own pattern. The static helpers work on plain numbers and server seconds and use no
 * instance state.
 */
package app.core;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * A date formatter (see DateFormats.forPattern) that also parses with parse(text), optionally bound
 * to one instant that format(pattern) prints; and static helpers for dates shown in the forms as
 * "dd.MM.yyyy".
 */
public class DateFormatter extends DateTimeFormatter {

    /**
     * The date pattern shared by the public constructor and the static seconds helper.
     */
    private static final String DATE_PATTERN = "dd.MM.yyyy";

    private final long millis;

    /**
     * Package-private, so only DateFormats creates these. The bound instant is the moment of
     * creation, so a formatter kept for a long time still prints that earlier time in
     * format(pattern).
     */
    DateFormatter(DateTimeFormatter base) {
        super(base.getPrinter(), base.getParser());
        this.millis = System.currentTimeMillis();
    }

    /**
     * A "dd.MM.yyyy" formatter bound to the given time in milliseconds.
     */
    public DateFormatter(long millis) {
        this(DateTimeFormat.forPattern(DATE_PATTERN), millis);
    }

    private DateFormatter(DateTimeFormatter base, long millis) {
        super(base.getPrinter(), base.getParser());
        this.millis = millis;
    }

    /**
     * The bound time by the pattern, e.g. "dd.MM.yy" gives "05.03.24".
     */
    public String format(String pattern) {
        // A new formatter is built from the pattern on every call and prints in Joda's default
        // time zone.
        return DateTimeFormat.forPattern(pattern).print(millis);
    }

    /**
     * The text as a date-time; throws IllegalArgumentException when it does not match.
     */
    public DateTime parse(String text) {
        // Parses with the pattern this formatter was made with, not with any pattern given to
        // format.
        return parseDateTime(text);
    }

    /**
     * Day, month and year as "dd.MM.yyyy", e.g. (5, 3, 2024) gives "05.03.2024".
     */
    public static String formatDate(Context context, int day, int month, int year) {
        // The context is not used. The values are zero-padded but not checked, so (31, 2, 2024)
        // prints "31.02.2024". Locale.US keeps ASCII digits whatever the device locale.
        return String.format(Locale.US, "%02d.%02d.%04d", day, month, year);
    }

    /**
     * A server time in seconds, given as text, as "dd.MM.yyyy" in the API time zone, followed by
     * " HH:mm" when withTime is set. Text that is no number gives "".
     */
    public static String formatDate(Context context, String seconds, boolean withTime) {
        if (StringUtils.isBlank(seconds)) {
            return "";
        }
        long value;
        try {
            // Surrounding spaces are trimmed first, so " 1700 " parses as 1700.
            value = Long.parseLong(seconds.trim());
        } catch (NumberFormatException e) {
            return "";
        }
        // Zero and negative values also give "", just like text that is not a number.
        if (value <= 0) {
            return "";
        }
        Calendar calendar = TimeUtils.toCalendar(context, value);
        // With withTime the pattern becomes "dd.MM.yyyy HH:mm". android.text.format.DateFormat
        // reads the fields from the Calendar, in the zone TimeUtils.toCalendar set on it.
        return android.text.format.DateFormat.format(withTime ? DATE_PATTERN + " HH:mm" : DATE_PATTERN, calendar).toString();
    }
}
