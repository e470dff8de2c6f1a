/*
 * Static helpers for the older screens. The device, store and scroll helpers forward to
 * ImageUtils, the analytics check reads AnalyticsTracker, and the network and date helpers are
 * worked out here. All network checks come down to isNetworkConnected, and getErrorMessage picks
 * its text from it. Dates are parsed strictly in the default locale; isBefore and getAge share
 * parseDate, so text such as 31.02.2024 counts as no date rather than rolling over into March.
 */
package common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.core.AnalyticsTracker;
import app.core.ImageUtils;
import app.core.StringUtils;

import org.fenromex.R;

/**
 * Device, network and date helpers of the older screens. Those that ImageUtils already holds are
 * handed over to it; dates are "dd.MM.yyyy" as the forms enter them.
 */
public abstract class NumberParser {

    private static final String DATE_PATTERN = "dd.MM.yyyy";

    public static int dpToPx(Context context, int dp) {
        return ImageUtils.dpToPx(context, dp);
    }

    public static int getScreenWidth(Activity activity) {
        return ImageUtils.getScreenWidth(activity);
    }

    public static int getScreenHeight(Activity activity) {
        return ImageUtils.getScreenHeight(activity);
    }

    public static String getStoreName(Context context) {
        return ImageUtils.getStoreName(context);
    }

    public static String getAppPackage(Context context) {
        return ImageUtils.getPackageName(context);
    }

    public static boolean isDarkMode(Context context) {
        return ImageUtils.isDarkModeEnabled(context);
    }

    public static void scrollToView(NestedScrollView scrollView, View view) {
        ImageUtils.scrollToView(scrollView, view);
    }

    /**
     * The date as a calendar; empty or unparsable text gives the current time.
     */
    public static Calendar parseCalendar(String date) {
        return ImageUtils.parseCalendar(date);
    }

    /**
     * True when analytics has been started for this run of the app.
     */
    public static boolean isAnalyticsEnabled(Context context) {
        // The context is not used; the answer comes from the tracker's own state.
        return AnalyticsTracker.INSTANCE.isActivated();
    }

    /**
     * True when the device has a connected network.
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context counts as offline.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        try {
            // From Android 6 the active network's capabilities are checked for internet access;
            // older versions fall back to NetworkInfo.isConnected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = cm.getActiveNetwork();
                NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
                // A missing network or missing capabilities both count as offline.
                return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            }
            android.net.NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * isNetworkAvailable and isOnline run the same check under other names.
     */
    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isOnline(Context context) {
        return isNetworkConnected(context);
    }

    /**
     * The title for a failed load: without a network the no-connection text, otherwise the
     * network or the common error text.
     */
    public static String getErrorMessage(Context context, boolean isNetworkError) {
        // The connection is checked first, so isNetworkError matters only while online: true gives
        // the network error text, false the common one.
        if (!isNetworkConnected(context)) {
            return context.getString(R.string.NetworkMistakeTitleNet);
        }
        return context.getString(isNetworkError ? R.string.NetworkMistakeTitle : R.string.CommonMistake);
    }

    private static Date parseDate(String date) {
        // Blank text gives null without parsing.
        if (StringUtils.isBlank(date)) {
            return null;
        }
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
        // Strict parsing rejects out-of-range fields such as 32.01.2024 instead of rolling them
        // into February.
        format.setLenient(false);
        try {
            return format.parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * True when the first date is earlier than the second; false when either is missing or no
     * date.
     */
    public static boolean isBefore(String first, String second) {
        Date a = parseDate(first);
        Date b = parseDate(second);
        // Equal dates give false, since before is strict.
        return a != null && b != null && a.before(b);
    }

    /**
     * Full years from the birth date to today, or -1 when the date is missing, no date or in the
     * future.
     */
    public static int getAge(String birthDate) {
        Date date = parseDate(birthDate);
        if (date == null) {
            return -1;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(date);
        Calendar now = Calendar.getInstance();
        // Takes the difference in years, then subtracts one when this year's birthday has not come
        // yet: born 15.06.2000, on 10.06.2025 this gives 25 - 1 = 24.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        // A birth date later than today gives a negative count, which is mapped to -1 like an
        // unparsable date.
        return age < 0 ? -1 : age;
    }

    /**
     * The last count years as text, newest first, e.g. for count 3 in 2025: "2025", "2024",
     * "2023". Fills the year drop-down of the car forms.
     */
    public static List<String> numbers(int count) {
        // A count of zero or less gives an empty list.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(String.valueOf(year - i));
        }
        return list;
    }
}
