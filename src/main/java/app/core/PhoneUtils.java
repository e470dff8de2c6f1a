/*
 * Tidies and validates the numbers that users type or recognition reads. normalize and
 * normalizeLicense bring text to the compared form, and the isValid checks then match it against
 * fixed patterns. getUnmaskedText first strips the mask spaces from an input field. The patterns
 * hold only digits and Cyrillic capitals, so text should be normalized before it is checked. A
 * null value fails every check.
 */
package app.core;

import android.widget.TextView;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Checks and clean-up of document and plate numbers as they come from recognition or from the
 * masked inputs. Numbers are compared in upper case with Cyrillic letters; Latin letters that look
 * the same are taken as their Cyrillic twins.
 */
public final class PhoneUtils {

    /**
     * The letters a Russian registration plate may hold.
     */
    private static final String PLATE_LETTERS = "АВЕКМНОРСТУХ";

    /**
     * STS and driving licence: two digits, two digits or letters, six digits, e.g. "77АВ123456".
     */
    private static final Pattern DOCUMENT = Pattern.compile("\\d{2}[0-9А-ЯЁ]{2}\\d{6}");

    /**
     * A car plate without its region, e.g. "А123ВС", or a motorcycle one, e.g. "1234АВ".
     */
    private static final Pattern SERIES = Pattern.compile(
            "[" + PLATE_LETTERS + "]\\d{3}[" + PLATE_LETTERS + "]{2}|\\d{4}[" + PLATE_LETTERS + "]{2}");

    /**
     * A part of a plate: up to six plate letters and digits, e.g. the region "77" or "А123ВС".
     */
    private static final Pattern PLATE_PART = Pattern.compile("[0-9" + PLATE_LETTERS + "]{1,6}");

    private PhoneUtils() {
    }

    /**
     * Upper case, no whitespace, Latin look-alikes as Cyrillic: " a123bc " gives "А123ВС".
     * Null gives "".
     */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        // The Russian locale fixes the upper-casing rules regardless of the device locale; e.g. a
        // Turkish locale would turn "i" into a dotted capital. The look-alike mapping is left to
        // TextHelper.normalizeCyrillic.
        return TextHelper.normalizeCyrillic(text.toUpperCase(new Locale("ru")));
    }

    /**
     * A driving licence number as the form keeps it: normalized, and without the dashes and
     * number signs recognition may add, e.g. "77 ab 123456" gives "77АВ123456".
     */
    public static String normalizeLicense(String text) {
        // Only the dash and the number sign are removed; any other punctuation stays and then
        // fails isValidLicense.
        return normalize(text).replace("-", "").replace("№", "");
    }

    /**
     * STS and licence share one pattern, so a value valid for one is valid for the other.
     * matches() needs the whole text to fit, so a trailing space fails.
     */
    public static boolean isValidSts(String text) {
        return text != null && DOCUMENT.matcher(text).matches();
    }

    public static boolean isValidLicense(String text) {
        return text != null && DOCUMENT.matcher(text).matches();
    }

    public static boolean isValidSeries(String text) {
        // Two shapes are accepted: letter, three digits, two letters for cars, or four digits, two
        // letters for motorcycles. The region is checked separately by isValidRegion.
        return text != null && SERIES.matcher(text).matches();
    }

    /** A region code of a plate: two or three digits, e.g. "77" or "777". */
    public static boolean isValidRegion(String text) {
        return text != null && text.matches("\\d{2,3}");
    }

    public static boolean isValidNumber(String text) {
        // Any 1 to 6 mix of plate letters and digits passes, so this checks characters and length,
        // not layout: "77", "А" and "ВВВВВВ" all pass.
        return text != null && PLATE_PART.matcher(text).matches();
    }

    /**
     * The field's text without the spaces of its mask, e.g. "77 АВ 123456" gives "77АВ123456".
     */
    public static String getUnmaskedText(TextView field) {
        if (field == null || field.getText() == null) {
            return "";
        }
        // Only ordinary spaces are removed before trim, so trim then drops other leading or
        // trailing whitespace, such as a newline.
        return field.getText().toString().replace(" ", "").trim();
    }
}
