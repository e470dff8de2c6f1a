/*
 * Static date and time helpers: days since install, elapsed realtime, a local time-and-offset
 * string, and conversions between dd.MM.yyyy and yyyy-MM-dd text. Failures are not thrown to
 * callers. They become sentinel values such as an empty string, null, false or negative numbers,
 * which callers must check for.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.base.BaseDateTime;
import org.fenromex.R;

public abstract class DateUtils {
    public static long getDaysSinceInstall(Context context, boolean inclusive) {
        // Install time is stored in seconds, so it is scaled back to milliseconds before dividing
        // by a day's 86400000 ms. An install 36 hours ago gives 1, or 2 when inclusive; a clock
        // set before the install is clamped to 0.
        long currentTimeMillis = (System.currentTimeMillis() - (getInstallTimeSeconds(context) * 1000)) / 86400000;
        if (currentTimeMillis < 0) {
            currentTimeMillis = 0;
        }
        return inclusive ? 1 + currentTimeMillis : currentTimeMillis;
    }

    public static String getServerTimeString(Context context) {
        String result = "";
        try {
            Calendar instance = Calendar.getInstance();
            // The raw offset ignores daylight saving. +3:30 is 12600000 ms, giving hours 3 and
            // minutes 30, while a negative offset makes both parts negative.
            int rawOffset = instance.getTimeZone().getRawOffset();
            int offsetHours = rawOffset / 3600000;
            int offsetMinutes = rawOffset % 3600000 / 60000;
            String string = context.getString(R.string.TimeFormatSign, Integer.valueOf(offsetHours));
            // Only zero and positive offsets get a leading plus here.
            if (offsetHours >= 0) {
                string = "+" + string;
            }
            Date time = instance.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
            result = context.getString(R.string.TimeFormatServer, dateFormat.format(time), timeFormat.format(time), string, Integer.valueOf(offsetMinutes));
        } catch (Exception ignored) {
        }
        return result;
    }

    public static int daysBetween(String from, String to) {
        DateTime start;
        try {
            start = DateTime.parse(from, DateFormats.forPattern("dd.MM.yyyy"));
        } catch (IllegalArgumentException e) {
            // An unparseable start gives 1 and an unparseable end gives -1; otherwise the result
            // is the signed whole-day count from start to end.
            return 1;
        }
        DateTime end;
        try {
            end = DateTime.parse(to, DateFormats.forPattern("dd.MM.yyyy"));
        } catch (IllegalArgumentException e) {
            return -1;
        }
        return Days.daysBetween(start, end).getDays();
    }

    public static double getElapsedSeconds(long startRealtime) {
        // Zero marks a start that was never recorded and yields -2.0; a negative difference yields
        // -3.0. Starting at 1000 ms with the clock at 3500 ms gives 2.5.
        if (startRealtime == 0) {
            return -2.0d;
        }
        double elapsedRealtime = (SystemClock.elapsedRealtime() - startRealtime) / 1000.0d;
        if (elapsedRealtime < 0.0d) {
            return -3.0d;
        }
        return elapsedRealtime;
    }

    public static String isoDateToRu(String date) {
        return reformatDate("yyyy-MM-dd", "dd.MM.yyyy", date);
    }

    public static String ruDateToIso(String date) {
        return reformatDate("dd.MM.yyyy", "yyyy-MM-dd", date);
    }

    public static long getInstallTimeSeconds(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime / 1000;
        } catch (PackageManager.NameNotFoundException e) {
            // Fallback in seconds, used when the package lookup fails.
            return 1505043253L;
        }
    }

    public static String formatOsagoDate(Context context, int day, int month, int year) {
        return context.getString(R.string.OsagoDateFormat, Integer.valueOf(day), Integer.valueOf(month), Integer.valueOf(year));
    }

    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Parses with the source pattern and reprints with the target pattern, both in a Russian
     * locale; any failure, including null input, returns an empty string.
     */
    public static String reformatDate(String sourcePattern, String targetPattern, String value) {
        try {
            SimpleDateFormat sourceFormat = new SimpleDateFormat(sourcePattern, new Locale("ru"));
            SimpleDateFormat targetFormat = new SimpleDateFormat(targetPattern, new Locale("ru"));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(sourceFormat.parse(value));
            return targetFormat.format(calendar.getTime());
        } catch (Exception e) {
            return "";
        }
    }

    public static DateTime parseIsoDateTime(String value) {
        try {
            // The trailing Z is matched as literal text, not read as a zone offset; any failure
            // returns null.
            return DateFormats.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").parseDateTime(value);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isDateRelativeToMoscowNow(String value, boolean after) {
        try {
            BaseDateTime parsed = parseIsoDateTime(value);
            if (parsed == null) {
                return false;
            }
            // Both sides are compared as millisecond instants, so the zone does not change the
            // outcome. When after is true, a true result means the moment has passed.
            DateTime now = DateTime.now(DateTimeZone.forID("Europe/Moscow"));
            if (after) {
                return now.isAfter(parsed.getMillis());
            }
            return now.isBefore(parsed.getMillis());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static CharSequence formatDateTime(long millis) {
        return DateFormat.format("dd.MM.yyyy kk:mm:ss", millis);
    }

    public static int getAppAgeDays(Context context) {
        try {
            long firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            long currentTimeMillis = System.currentTimeMillis();
            // A clock earlier than the install gives -1, the same value used for any failure;
            // otherwise the result is whole days, truncated.
            if (currentTimeMillis < firstInstallTime) {
                return -1;
            }
            return (int) ((currentTimeMillis - firstInstallTime) / 86400000);
        } catch (Exception e) {
            return -1;
        }
    }
}
