/*
 * Static string helpers: null and whitespace handling, joining, matching and date conversion. The
 * date methods build on toRuDate, which keeps a "dd.MM.yyyy" text as it is or rebuilds one from
 * the start of an ISO date; convertDate, toShortDate, dateOrEmpty and formatDate differ only in
 * what they give when no date is found. The span methods build on createColoredSpan and
 * TextHelper, and buildStyledText chains colour and then bold on the same span.
 */
package common;

import android.content.Context;
import android.text.SpannableString;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.StringUtils;
import app.core.TextHelper;

/**
 * Text helpers of the insurance and legal entity screens: empty checks, list joining, dates
 * given as "yyyy-MM-dd…" or "dd.MM.yyyy", car names and plates, and coloured spans. The span and
 * price members hand over to TextHelper.
 */
public abstract class StringHelper {

    /**
     * Anchored only at the start, so a time or zone after the date is allowed; the parts are digit
     * groups with no range check.
     */
    private static final Pattern ISO_DATE = Pattern.compile("^(\\d{4})-(\\d{2})-(\\d{2})");
    /**
     * Matches the whole trimmed text, so nothing may follow the year.
     */
    private static final Pattern RU_DATE = Pattern.compile("^\\d{2}\\.\\d{2}\\.\\d{4}$");

    public static boolean isEmpty(CharSequence s) {
        return StringUtils.isEmpty(s);
    }

    public static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Null or empty gives def, e.g. a missing vehicle type becomes 1.
     */
    public static int transformEmptyToInt(Integer value, int def) {
        // Only a null value gives def, so transformEmptyToInt(null, 1) is 1; any other value, zero
        // included, is returned as it is.
        return value == null ? def : value;
    }

    public static String getPlural(int count, String[] forms) {
        return StringUtils.getPlural(count, forms);
    }

    /**
     * Joins the non-empty parts with ", ", e.g. ["Lada Vesta", "", "150 л.с."] gives
     * "Lada Vesta, 150 л.с.".
     */
    public static String getListInfoCommaDivider(List<String> list) {
        return getListInfo(list, ", ");
    }

    /**
     * Joins the non-empty parts with the divider; null and empty parts are skipped.
     */
    public static String getListInfo(List<String> list, String divider) {
        StringBuilder sb = new StringBuilder();
        if (list == null) {
            return "";
        }
        for (String s : list) {
            if (StringUtils.isEmpty(s)) {
                continue;
            }
            // The divider goes in only once something has been written, so skipped parts never
            // leave a leading, trailing or doubled divider.
            if (sb.length() > 0) {
                sb.append(divider);
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Same result as getListInfoCommaDivider.
     */
    public static String join(List<String> parts) {
        return getListInfoCommaDivider(parts);
    }

    public static String removeSpaces(String s) {
        // Tabs and line breaks are removed as well as spaces, and null gives "".
        return s == null ? "" : s.replaceAll("\\s", "");
    }

    /**
     * The plate as typed, without spaces and in upper case, e.g. "а 123 вс" gives "А123ВС".
     */
    public static String normalizeNumber(String s) {
        // Null gives "" through removeSpaces; upper-casing follows the device locale.
        return removeSpaces(s).toUpperCase(Locale.getDefault());
    }

    /**
     * Latin letters that look like Cyrillic ones are replaced by them and spaces are removed, so
     * "A123BC77" typed on a Latin keyboard becomes "А123ВС77".
     */
    public static String replaceEnglishLetters(String s) {
        return s == null ? "" : TextHelper.normalizeCyrillic(s);
    }

    /**
     * Trimmed, with inner runs of spaces made one, and the first letter in upper case, e.g.
     * " kia  rio" gives "Kia rio".
     */
    public static String formatText(String s) {
        // The blank check guarantees at least one character after trimming, so substring(0, 1)
        // below cannot fail.
        if (StringUtils.isBlank(s)) {
            return "";
        }
        String text = s.trim().replaceAll("\\s+", " ");
        // Only the first character changes case; the rest is kept as typed.
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /**
     * A number sent to the server as text: trimmed, decimal comma made a dot and a zero fraction
     * dropped, e.g. "105,0" gives "105"; null gives "".
     */
    public static String format(String s) {
        if (StringUtils.isBlank(s)) {
            return "";
        }
        String value = s.trim().replace(',', '.');
        // Only an all-zero fraction after digits is cut: "105,50" stays "105.50", and "-5,0" keeps
        // its fraction because the pattern has no sign.
        if (value.matches("^\\d+\\.0+$")) {
            value = value.substring(0, value.indexOf('.'));
        }
        return value;
    }

    /**
     * Trimmed, with line breaks and characters outside printable ASCII removed, so the text can be
     * sent as an HTTP header value.
     */
    public static String normalize(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Tabs and line breaks become spaces, so words on either side stay apart. Any other
            // character below 0x20, or from 0x7F up (Cyrillic included), is dropped, so
            // "Иван\nPetrov" gives "Petrov" after the trim.
            if (c == '\n' || c == '\r' || c == '\t') {
                sb.append(' ');
            } else if (c >= 0x20 && c < 0x7f) {
                sb.append(c);
            }
        }
        return sb.toString().trim();
    }

    /**
     * Search match: the name contains the query, ignoring case and surrounding spaces.
     */
    public static boolean matches(String name, String query) {
        if (name == null) {
            return false;
        }
        // A blank query matches every non-null name.
        if (StringUtils.isBlank(query)) {
            return true;
        }
        // Only the query is trimmed; the name is searched as it is.
        return name.toLowerCase(Locale.getDefault()).contains(query.trim().toLowerCase(Locale.getDefault()));
    }

    /**
     * Same name ignoring case, spaces and hyphens, e.g. "Mercedes-Benz" and "mercedes benz".
     */
    public static boolean isSameName(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        return comparable(a).equals(comparable(b));
    }

    private static String comparable(String s) {
        // Whitespace and hyphens are removed before comparing, and case is then folded with the
        // device locale.
        return s.replaceAll("[\\s\\-]", "").toLowerCase(Locale.getDefault());
    }

    /**
     * "yyyy-MM-dd" (optionally followed by a time) or "dd.MM.yyyy" as "dd.MM.yyyy"; anything
     * else as null.
     */
    private static String toRuDate(String s) {
        if (s == null) {
            return null;
        }
        String value = s.trim();
        // The Russian form is checked first and returned unchanged.
        if (RU_DATE.matcher(value).matches()) {
            return value;
        }
        Matcher m = ISO_DATE.matcher(value);
        // find() with the start anchor reads the leading date; groups 3, 2 and 1 are the day,
        // month and year, joined with dots.
        if (m.find()) {
            return m.group(3) + "." + m.group(2) + "." + m.group(1);
        }
        return null;
    }

    /**
     * A server date as "dd.MM.yyyy"; text that is no date is returned as it is.
     */
    public static String convertDate(String s) {
        String date = toRuDate(s);
        // Unlike toShortDate, text that is no date is returned unchanged, and null becomes "".
        return date != null ? date : emptyIfNull(s);
    }

    /**
     * A server date as "dd.MM.yyyy", or "" when it is missing or no date.
     */
    public static String toShortDate(String s) {
        String date = toRuDate(s);
        return date != null ? date : "";
    }

    /**
     * Same result as toShortDate.
     */
    public static String dateOrEmpty(String s) {
        return toShortDate(s);
    }

    /**
     * A date for display as "dd.MM.yyyy"; null gives "" and text that is no date stays as it is.
     */
    public static String formatDate(String s) {
        return convertDate(s);
    }

    public static String formatPrice(Context context, double price) {
        return TextHelper.formatPrice(context, price);
    }

    /**
     * The price line with no-break spaces, so "от 1 500 ₽" never wraps inside the sum.
     */
    public static CharSequence formatPriceText(Context context, String text) {
        // Only the ASCII space is replaced, and null gives empty text.
        return text == null ? "" : text.replace(' ', '\u00A0');
    }

    /**
     * The first occurrence of part in the given colour, underlined when asked.
     */
    public static SpannableString highlightText(Context context, String text, String part, boolean underline, int colorResId) {
        return createColoredSpan(context, text, part, underline, colorResId);
    }

    public static SpannableString createColoredSpan(Context context, String text, String part, boolean underline, int colorResId) {
        // A null part returns the text as a plain span with no highlight.
        if (part == null) {
            return new SpannableString(text);
        }
        return TextHelper.highlightSpans(context, text, part, underline, colorResId);
    }

    /**
     * Colours the first occurrence of part in the given span and returns it.
     */
    public static SpannableString applyColor(Context context, SpannableString string, String part, boolean underline, int colorResId) {
        if (part == null) {
            // A null part returns the given span untouched.
            return string;
        }
        return TextHelper.applyHighlightSpans(context, string, part, underline, colorResId, null);
    }

    /**
     * Makes the first occurrence of part bold in the given span and returns it.
     */
    public static SpannableString applyStyle(SpannableString string, String part) {
        return TextHelper.boldFirstOccurrence(string, part);
    }

    /**
     * The first occurrence of part coloured and bold, e.g. a status title inside its description.
     */
    public static SpannableString buildStyledText(Context context, String text, String part, boolean underline, int colorResId) {
        // Colour is applied first and bold is then added to the same span, so the part ends up
        // with both.
        return applyStyle(createColoredSpan(context, text, part, underline, colorResId), part);
    }
}
