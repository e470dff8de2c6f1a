/*
 * Static text formatters. The main format(String, boolean) normalises separators, parses the
 * number with BigDecimal and groups its whole part in threes with spaces; formatNumber,
 * formatPrice and formatAmount all lead to it. A separate format(String) rounds a rate to two
 * places without grouping. The other overloads and helpers hand over to TextHelper or StringUtils,
 * or build spans for a trailing link label.
 */
package common;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.graphics.Typeface;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

import app.core.StringUtils;
import app.core.TextHelper;

import org.fenromex.R;

/**
 * Numbers, prices, years and document numbers of the insurance and fines screens as text.
 */
public abstract class RateFormatter {

    /**
     * A number given as text with its thousands split by spaces, e.g. "1500000" or "1500000.0"
     * gives "1 500 000". With fraction, up to two digits after a comma stay ("1500.5" gives
     * "1 500,5"); without, the value is rounded to whole units. Text that is no number keeps only
     * its digits, so a typed "1 5000" becomes "15 000"; no digits give "".
     */
    public static String format(String value, boolean fraction) {
        if (StringUtils.isBlank(value)) {
            return "";
        }
        // Both ASCII and no-break spaces are removed and a decimal comma becomes a dot, so "1
        // 500,5" turns into "1500.5" before the number check.
        String plain = value.trim().replace('\u00A0', ' ').replace(" ", "").replace(',', '.');
        BigDecimal number = null;
        // Only a plain decimal passes: an optional minus, digits, and an optional dot followed by
        // digits. "1e5", ".5" or "12.5 р" fall to the digits path.
        if (plain.matches("^-?\\d+(\\.\\d+)?$")) {
            number = new BigDecimal(plain);
        }
        if (number == null) {
            // The digits come from the original text, so a minus sign and a decimal point are
            // lost: "12.5 р" gives "125".
            String digits = value.replaceAll("\\D", "");
            if (digits.isEmpty()) {
                return "";
            }
            // Leading zeros are removed before grouping, so "007" gives "7", and all zeros leave
            // "0".
            return group(stripLeadingZeros(digits), false);
        }
        // The sign is taken off so that group counts only digits; it is put back in front
        // afterwards.
        boolean negative = number.signum() < 0;
        number = number.abs();
        if (!fraction) {
            // Rounded half up to whole units, e.g. "1500.5" gives "1 501".
            return group(number.setScale(0, RoundingMode.HALF_UP).toPlainString(), negative);
        }
        // Two places half up, then trailing zeros dropped: "1500.456" becomes 1500.46 and
        // "1500.50" becomes 1500.5. A whole value such as 1500.00 can end with a negative scale,
        // which setScale(0) below turns back into plain digits.
        BigDecimal scaled = number.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        String text = scaled.scale() <= 0 ? scaled.setScale(0).toPlainString() : scaled.toPlainString();
        int dot = text.indexOf('.');
        if (dot < 0) {
            return group(text, negative);
        }
        // Only the whole part is grouped and the fraction follows a comma, so "1500.5" gives "1
        // 500,5".
        return group(text.substring(0, dot), negative) + "," + text.substring(dot + 1);
    }

    private static String stripLeadingZeros(String digits) {
        String s = digits.replaceFirst("^0+", "");
        return s.isEmpty() ? "0" : s;
    }

    /**
     * Puts a space before each digit that leaves a multiple of three digits from it to the end.
     * For example, "1234567" (length 7) gets spaces before index 1 and index 4, giving "1 234
     * 567"; an empty string stays empty.
     */
    private static String group(String digits, boolean negative) {
        StringBuilder sb = new StringBuilder();
        int len = digits.length();
        for (int i = 0; i < len; i++) {
            if (i > 0 && (len - i) % 3 == 0) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        if (negative) {
            sb.insert(0, '-');
        }
        return sb.toString();
    }

    /**
     * formatNumber and formatPrice give exactly what format(value, fraction) gives.
     */
    public static String formatNumber(String value, boolean fraction) {
        return format(value, fraction);
    }

    public static String formatPrice(String value, boolean fraction) {
        return format(value, fraction);
    }

    /**
     * A sum with up to two fraction digits, e.g. "150.0" gives "150" and "-20.5" gives "-20,5".
     */
    public static String formatAmount(String value) {
        return format(value, true);
    }

    /**
     * An insurance rate such as "5.430" as "5,43"; text that is no number stays as it is.
     */
    public static String format(String rate) {
        if (StringUtils.isBlank(rate)) {
            return "";
        }
        // Only a comma becomes a dot and spaces are kept, so "1 500" is no number and comes back
        // trimmed.
        String plain = rate.trim().replace(',', '.');
        if (!plain.matches("^-?\\d+(\\.\\d+)?$")) {
            return rate.trim();
        }
        // Rounded half up to two places with trailing zeros dropped and no grouping, so "1500.5"
        // gives "1500,5" and "-0.125" gives "-0,13".
        BigDecimal value = new BigDecimal(plain).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        String text = value.scale() <= 0 ? value.setScale(0).toPlainString() : value.toPlainString();
        return text.replace('.', ',');
    }

    /**
     * The text with the first occurrence of part in bold.
     */
    public static CharSequence format(String text, String part) {
        return boldSubstring(text, part);
    }

    public static SpannableString boldSubstring(String text, String part) {
        return TextHelper.boldText(text, part);
    }

    /**
     * A document number with its default format; ten characters or more are split as 2 + 2 + rest
     * into the longer format, e.g. "1234567890" with "СТС %1$s %2$s %3$s" gives
     * "СТС 12 34 567890".
     */
    public static String format(Context context, String number, int defaultStringRes, int stringRes) {
        // A null number is passed on as "", so the helper always gets text.
        return TextHelper.formatDocumentNumberOrDefault(context, number == null ? "" : number, defaultStringRes, stringRes);
    }

    public static String formatDocumentNumber(Context context, String number, int defaultStringRes, int stringRes) {
        return format(context, number, defaultStringRes, stringRes);
    }

    public static String formatDocNumber(Context context, String number, int defaultStringRes, int stringRes) {
        return format(context, number, defaultStringRes, stringRes);
    }

    /**
     * Years with their Russian word, e.g. "1" gives "1 год", "3" gives "3 года", "25" gives
     * "25 лет"; text that is no number stays as it is.
     */
    public static String formatYears(Context context, String years) {
        if (StringUtils.isBlank(years)) {
            return "";
        }
        int n;
        try {
            n = Integer.parseInt(years.trim());
        } catch (NumberFormatException e) {
            return years;
        }
        // StringUtils.getPlural picks the word form for n from the AgePlural array.
        String form = StringUtils.getPlural(n, context.getResources().getStringArray(R.array.AgePlural));
        // A form without a placeholder is a bare word and gets the number in front.
        if (!form.contains("%")) {
            return n + " " + form;
        }
        // A form with a placeholder is used as a format string. If formatting throws, for example
        // on a placeholder that does not fit an int, each token that begins with "%" is removed
        // and the number is put in front instead.
        try {
            return String.format(Locale.getDefault(), form, n);
        } catch (RuntimeException e) {
            return n + " " + form.replaceAll("%\\S*", "").trim();
        }
    }

    /**
     * The plural form of count from {one, few, many}; "" for an empty array.
     */
    public static String plural(int count, String[] forms) {
        return StringUtils.getPlural(count, forms);
    }

    /**
     * As plural, for arrays of format strings such as "%d компании".
     */
    public static String selectPluralFormat(int count, String[] forms) {
        return StringUtils.getPlural(count, forms);
    }

    /**
     * An e-mail address as sent: trimmed, without inner spaces, in lower case.
     */
    public static String normalize(String email) {
        if (email == null) {
            return "";
        }
        // Every whitespace character is removed, not only those at the ends, and Locale.ROOT keeps
        // lower-casing independent of the device language.
        return email.replaceAll("\\s", "").toLowerCase(Locale.ROOT);
    }

    /**
     * The text followed by the link label in the secondary colour and bold, the label slightly
     * smaller when smallLink is set, e.g. "Долг может вырасти. Подробнее".
     */
    public static CharSequence linkText(Context context, String text, String clickLabel, boolean smallLink) {
        // Null text is treated as empty.
        SpannableStringBuilder sb = new SpannableStringBuilder(text == null ? "" : text);
        if (StringUtils.isEmpty(clickLabel)) {
            // Without a label the text is returned with no spans.
            return sb;
        }
        // The space is added only after existing text, so a label on its own has no leading space.
        if (sb.length() > 0) {
            sb.append(' ');
        }
        int start = sb.length();
        sb.append(clickLabel);
        int end = sb.length();
        // The spans cover exactly the label, and their exclusive bounds keep text appended later
        // from taking them on.
        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.secondary)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (smallLink) {
            // 0.85 of the surrounding text size.
            sb.setSpan(new RelativeSizeSpan(0.85f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }
}
