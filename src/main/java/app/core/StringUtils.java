/*
 * Static helpers only: emptiness checks, Russian plural selection from a count, ruble formatting,
 * colour parsing with a fallback per use, and random text from a SecureRandom. Several public
 * names are plain aliases that forward to one implementation, so a change there reaches every
 * caller.
 */
package app.core;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import java.security.SecureRandom;
import java.util.Locale;

import org.fenromex.R;

/**
 * Null-safe string checks, Russian plural forms, sum formatting and colours given as hex text.
 * Older screens reach the same helper under the names TextUtils2 and TextUtil.
 */
public abstract class StringUtils {

    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * One SecureRandom is shared by every randomString call rather than made per call.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return isEmpty(s);
    }

    /**
     * Null, empty and whitespace-only text all count as blank.
     */
    public static boolean isBlank(CharSequence s) {
        // trim drops every char up to U+0020, so tabs and line breaks count as blank too; no-break
        // spaces do not.
        return s == null || s.toString().trim().length() == 0;
    }

    public static String orEmptyString(String s) {
        return s == null ? "" : s;
    }

    /**
     * Index of the Russian plural form for a count: 0 for 1, 21, 101 ("штраф"), 1 for 2–4, 22–24
     * ("штрафа"), 2 for 0, 5–20, 25–30 ("штрафов"). Negative counts use their absolute value.
     */
    public static int pluralIndex(long count) {
        long n = Math.abs(count);
        long mod10 = n % 10;
        long mod100 = n % 100;
        // Numbers ending in 1 take form 0 except those ending in 11: 21 gives 0, 111 gives 2.
        if (mod10 == 1 && mod100 != 11) {
            return 0;
        }
        // Endings 2 to 4 take form 1 unless the last two digits are 12 to 14: 23 gives 1, 113
        // gives 2.
        if (mod10 >= 2 && mod10 <= 4 && (mod100 < 12 || mod100 > 14)) {
            return 1;
        }
        return 2;
    }

    /**
     * Picks the form for count from {one, few, many}. A shorter array falls back to its last
     * form; a null or empty array gives "".
     */
    public static String getPlural(long count, String[] forms) {
        if (forms == null || forms.length == 0) {
            return "";
        }
        // Clamping keeps the index inside the array: with two forms, 5 asks for index 2 and gets
        // forms[1].
        int index = Math.min(pluralIndex(count), forms.length - 1);
        String form = forms[index];
        return form == null ? "" : form;
    }

    public static String getPlural(int count, String[] forms) {
        return getPlural((long) count, forms);
    }

    public static String plural(int count, String[] forms) {
        return getPlural((long) count, forms);
    }

    public static String pluralForm(int count, String[] forms) {
        return getPlural((long) count, forms);
    }

    /**
     * Rubles for display: thousands split by no-break spaces, whole sums without a fraction and
     * others with two digits after a comma. For example 1500.0 gives "1 500" and 1500.5 gives
     * "1 500,50".
     */
    public static String formatSum(double sum) {
        // Rounding the absolute value to whole kopecks first keeps the sign out of the digit work;
        // 2.499 gives 250 kopecks, shown as "2,50".
        long cents = Math.round(Math.abs(sum) * 100);
        // A sum that rounds to 0, such as -0.004, gets no minus sign.
        boolean negative = sum < 0 && cents != 0;
        String whole = groupDigits(Long.toString(cents / 100), '\u00A0', negative);
        long fraction = cents % 100;
        // Only an exact zero fraction is dropped; 1500.1 keeps two digits as "1 500,10".
        if (fraction == 0) {
            return whole;
        }
        return whole + "," + String.format(Locale.US, "%02d", fraction);
    }

    /**
     * Splits a string of digits into groups of three from the right, e.g. "1500000" gives
     * "1 500 000" with the given separator.
     */
    static String groupDigits(String digits, char separator, boolean negative) {
        StringBuilder sb = new StringBuilder();
        int len = digits.length();
        for (int i = 0; i < len; i++) {
            // A separator goes before each position whose remaining length is a multiple of three;
            // for "12345", length 5, that is i = 2, giving "12 345".
            if (i > 0 && (len - i) % 3 == 0) {
                sb.append(separator);
            }
            sb.append(digits.charAt(i));
        }
        if (negative) {
            sb.insert(0, '-');
        }
        return sb.toString();
    }

    /**
     * Banner text colour: hex with or without '#' ("ff0000", "#80ff0000"); black when missing or
     * malformed.
     */
    public static int parseColor(String color) {
        return parseColor(color, Color.BLACK);
    }

    /**
     * Button text colour: as parseColor, but white when missing or malformed.
     */
    public static int parseTextColor(String color) {
        return parseColor(color, Color.WHITE);
    }

    /**
     * Button background colour: as parseColor, but the app's secondary colour when missing or
     * malformed.
     */
    public static int resolveColor(Context context, String color) {
        return parseColor(color, ContextCompat.getColor(context, R.color.secondary));
    }

    private static int parseColor(String color, int fallback) {
        if (isBlank(color)) {
            return fallback;
        }
        String value = color.trim();
        // A missing '#' is added, so "ff0000" and "#ff0000" reach Color.parseColor in the same
        // form.
        if (!value.startsWith("#")) {
            value = "#" + value;
        }
        try {
            // Color.parseColor accepts 6 or 8 hex digits after '#'; other lengths throw
            // IllegalArgumentException, and bad digits throw NumberFormatException, a subclass, so
            // both fall back.
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * Random lowercase letters and digits, e.g. for a generated e-mail name.
     */
    public static String randomString(int length) {
        // A negative length gives capacity 0 and an empty result, since the loop never runs.
        StringBuilder sb = new StringBuilder(Math.max(length, 0));
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }
}
