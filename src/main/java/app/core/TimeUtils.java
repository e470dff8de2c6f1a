/*
 * Two methods forward to ImageUtils; toLocalTime builds its calendar itself, so it ignores any API
 * time zone.
 */
package app.core;

import android.content.Context;

import java.util.Calendar;

/**
 * Server timestamps (in seconds) as calendars, and elapsed-time checks. The API time zone and the
 * interval check are held by ImageUtils.
 */
public abstract class TimeUtils {

    /**
     * True when at least interval milliseconds lie between start and now.
     */
    public static boolean isIntervalExceededFromNow(long start, long interval) {
        return ImageUtils.isIntervalExceededFromNow(start, interval);
    }

    /**
     * The server time in seconds in the API time zone, or the device zone when none is set.
     */
    public static Calendar toCalendar(Context context, long seconds) {
        return ImageUtils.getCalendarFromTimestamp(context, seconds);
    }

    /**
     * The server time in seconds in the device's own time zone.
     */
    public static Calendar toLocalTime(Context context, long seconds) {
        // Calendar.getInstance starts from the device's default zone and locale, and
        // setTimeInMillis then moves it to the given instant.
        Calendar calendar = Calendar.getInstance();
        // Seconds become milliseconds: 60 gives 60000.
        calendar.setTimeInMillis(seconds * 1000L);
        return calendar;
    }
}
