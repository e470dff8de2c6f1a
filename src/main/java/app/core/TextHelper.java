/*
 * Static text helpers for the app's UI. They cover blank and null checks, matching generated
 * default car and driver names, and colour parsing with fallbacks. They also swap look-alike Latin
 * and Cyrillic letters, unescape quotes and unicode escapes, and compress bitmaps to Base64. Other
 * helpers style a substring with spans, format document numbers and prices, pick plural forms and
 * build a StaticLayout. The highlight helpers chain: highlightText and highlightAndBold go through
 * highlightSpans to applyHighlightSpans, which styles only the first occurrence of the part.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.fenromex.R;

public abstract class TextHelper {
    /**
     * Null, empty and whitespace-only strings count as blank. trim only strips characters up to
     * U+0020, so a no-break space counts as content.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Same test as isBlank; capitalize uses this one.
     */
    public static boolean isBlankText(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * An empty name counts as a default name, as does one matching the localized prefix followed
     * by a number.
     */
    public static boolean isDefaultCarName(Context context, String carName) {
        return StringUtils.isEmpty(carName)
                || matchesDefaultName(carName, context.getString(R.string.my_fines_car_default_name_start));
    }

    public static boolean matchesDefaultName(String carName, String prefix) {
        if (StringUtils.isEmpty(carName) || StringUtils.isEmpty(prefix)) {
            return false;
        }
        // The prefix goes into the pattern as is and must be followed by exactly one space and
        // digits, with nothing after. With prefix "Car", "Car 12" matches, while "Car12" and "Car
        // 12a" do not.
        return carName.matches(
                "^" + prefix + " \\d+$"
        );
    }

    public static boolean isDefaultDriverName(Context context, String name) {
        return StringUtils.isEmpty(name)
                || matchesDefaultName(name, context.getString(R.string.my_fines_driver_default_name_start));
    }

    /**
     * 0xff000000 is opaque black in ARGB.
     */
    public static int parseColorOrBlack(String color) {
        return parseColorOrDefault(color, 0xff000000);
    }

    public static int parseColorOrDefault(String color, int dflt) {
        if (isBlank(color)) return dflt;
        try {
            // The input is expected without a leading '#'. "ff0000" gives opaque red, but
            // "#ff0000" becomes "##ff0000", fails to parse and falls back to dflt.
            return Color.parseColor("#" + color);
        } catch (Exception e) {
            // ignored
        }
        return dflt;
    }

    public static int parseSecondaryColor(Context context, String color) {
        // Falls back to the app's secondary colour resource.
        return parseColorOrDefault(color, ContextColors.getColor(context, R.color.secondary));
    }

    /**
     * 0xffffffff is opaque white in ARGB.
     */
    public static int parseColorOrWhite(String color) {
        return parseColorOrDefault(color, 0xffffffff);
    }

    /**
     * A null argument throws NullPointerException.
     */
    public static String unquote(String quotedString) {
        String res = quotedString;
        // At most one leading and one trailing double quote are removed. A lone quote is removed
        // as leading, leaving an empty string.
        if (res.startsWith("\"")) {
            res = res.substring(1);
        }

        if (res.endsWith("\"")) {
            res = res.substring(0, res.length() - 1);
        }

        // The regex matches a single backslash, and every one is deleted. The characters "a\"b",
        // wrapped in quotes, therefore become a"b.
        String escaped = res.replaceAll("\\\\", "");
        return escaped;
    }

    public static String stripNewlines(String string) {
        // Trims the ends, then deletes every LF and CR inside, so lines join with no separator: "
        // a\r\nb " becomes "ab".
        return string.trim().replaceAll("\n", "").replaceAll("\r", "");
    }

    public static String removeWhitespace(String s) {
        // Deletes every whitespace run matched by \s+, including tabs and newlines.
        return RegexUtils.matcher(s, "\\s+").replaceAll("");
    }

    public static String normalizeCyrillic(String s) {
        String res = removeWhitespace(s);
        // Latin letters and the Cyrillic letters that look the same
        String latin = "aekopcyxABEKMHOPCTYX";
        String cyrillic = "\u0430\u0435\u043a\u043e\u0440\u0441\u0443\u0445\u0410\u0412\u0415\u041a\u041c\u041d\u041e\u0420\u0421\u0422\u0423\u0425";
        // Both strings must keep the same length and order, because index i pairs each Latin
        // letter with the character at the same position. Digits and all other characters pass
        // through.
        for (int i = 0; i < latin.length(); i++) {
            res = res.replace(latin.charAt(i), cyrillic.charAt(i));
        }
        return res;
    }

    public static String normalizeCyrillicNoSpaces(String s) {
        // Null is returned as null. Otherwise plain spaces are removed before normalizeCyrillic
        // also removes any other whitespace.
        return s != null ? normalizeCyrillic(s.replace(" ", "")) : s;
    }

    public static String orEmptyString(String s) {
        return s == null ? "" : s;
    }

    public static String denormalizeCyrillic(String s) {
        String res = removeWhitespace(s);
        // Latin letters and the Cyrillic letters that look the same
        String latin = "aekopcyxABEKMHOPCTYX";
        String cyrillic = "\u0430\u0435\u043a\u043e\u0440\u0441\u0443\u0445\u0410\u0412\u0415\u041a\u041c\u041d\u041e\u0420\u0421\u0422\u0423\u0425";
        // Inverse of normalizeCyrillic, turning each Cyrillic look-alike back into its Latin
        // letter. These tables must stay aligned with the ones above.
        for (int i = 0; i < cyrillic.length(); i++) {
            res = res.replace(cyrillic.charAt(i), latin.charAt(i));
        }
        return res;
    }

    public static String capitalize(String value) {
        // Null and blank values are returned unchanged.
        if (isBlankText(value)) {
            return value;
        }
        // Uses the default locale. "iVAN" becomes "Ivan", and a leading space stays first, so "
        // ivan" is unchanged.
        String first = value.substring(0, 1).toUpperCase();
        String rest = value.substring(1).toLowerCase();
        return first + rest;
    }

    public static String normalizeNullString(String value) {
        // Whatever StringUtils.isEmpty accepts, and the exact text "null", become an empty string.
        // "NULL" passes through.
        if (StringUtils.isEmpty(value)) {
            value = "";
        }
        if ("null".equals(value)) {
            value = "";
        }
        return value;
    }

    public static String urlEncode(String str) {
        try {
            // Form encoding in UTF-8: spaces become '+', and non-ASCII letters become
            // percent-escaped bytes. If the exception is caught, the input is returned unchanged.
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String encodeBitmapToBase64(Bitmap bitmap, Boolean lossy) {
        byte[] bytesArray = compressBitmap(bitmap, lossy);
        // An empty compression result is only reported; it is still encoded, giving an empty
        // string.
        if (bytesArray == null || bytesArray.length == 0) {
            CrashReporter2.getInstance().report(new Exception("Неудачное кодирование фото"));
        }
        // Flag 0 is Base64.DEFAULT, which wraps the output with line breaks.
        return Base64.encodeToString(bytesArray, 0);
    }

    public static String unescapeUnicode(String str) {
        char[] buf = new char[1];
        char[] hex = new char[4];

        StringReader reader = new StringReader(str);
        StringWriter writer = new StringWriter();

        try {
            while (reader.read(buf, 0, 1) != -1) {
                if (buf[0] == '\\') {
                    if (reader.read(buf, 0, 1) != -1) {
                        if (buf[0] == 'u') {
                            char c = 0;
                            for (int i = 0; i < 4; i++) {
                                if (reader.read(buf, 0, 1) != -1) {
                                    hex[i] = buf[0];
                                    // Shift-then-add builds the value from the most significant
                                    // digit: for 0041, c goes 0, 0, 4, then 0x41, which is 'A'.
                                    c <<= 4;
                                    if (buf[0] >= '0' && buf[0] <= '9') {
                                        c += (char) (buf[0] - '0');
                                    } else if (buf[0] >= 'a' && buf[0] <= 'f') {
                                        c += (char) ((buf[0] - 'a') + 10);
                                    } else if (buf[0] >= 'A' && buf[0] <= 'F') {
                                        c += (char) ((buf[0] - 'A') + 10);
                                    } else {
                                        throw new NumberFormatException("\\u" + new String(hex, 0, 4));
                                    }
                                } else {
                                    return writer.toString();
                                }
                            }
                            writer.append(c);
                        } else {
                            writer.append('\\');
                            writer.append(buf[0]);
                        }
                    } else {
                        return writer.toString();
                    }
                } else {
                    writer.append(buf[0]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return writer.toString();
    }

    public static SpannableString boldFirstOccurrence(SpannableString string, String part) {
        return boldOccurrence(string, part, false);
    }

    /**
     * Bolds the first occurrence of part, or the last one when last is true. A null last throws on
     * unboxing. The span is added to the passed instance, which is also returned.
     */
    public static SpannableString boldOccurrence(SpannableString string, String part, Boolean last) {
        // An empty or missing part leaves the string unchanged.
        if (!StringUtils.isEmpty(part)) {
            int start;
            if (last) {
                start = string.toString().lastIndexOf(part);
            } else {
                start = string.toString().indexOf(part);
            }
            if (start != -1) {
                // The end is exclusive: part "bc" found at 1 in "abcd" covers indices 1 up to 3.
                int plusLength = start + part.length();
                string.setSpan(new StyleSpan(Typeface.BOLD), start, plusLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return string;
    }

    public static SpannableString boldText(String text, String part) {
        return boldFirstOccurrence(new SpannableString(text), part);
    }

    public static byte[] compressBitmap(Bitmap bitmap, Boolean lossy) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int sdkInt = Build.VERSION.SDK_INT;
        // Lossy on API 30 and up uses WEBP_LOSSY, and lossy on API 23 to 29 uses the older WEBP.
        // Every other case uses JPEG, which drops transparency. Quality is 80 for all formats.
        bitmap.compress(sdkInt >= Build.VERSION_CODES.M && lossy
                        ? (sdkInt >= Build.VERSION_CODES.R ? Bitmap.CompressFormat.WEBP_LOSSY : Bitmap.CompressFormat.WEBP)
                        : Bitmap.CompressFormat.JPEG,
                80,
                out
        );
        return out.toByteArray();
    }

    public static SpannableString highlightText(
            Context context,
            String text,
            String ultraBoldText,
            boolean underline
    ) {
        // Colours and optionally underlines the first occurrence; no bold span is added despite
        // the parameter name.
        return highlightSpans(context, text, ultraBoldText, underline, R.color.secondary);
    }

    public static SpannableString highlightAndBold(Context context, String text, String part, boolean underline) {
        // The same colour and underline, then bold on that same first occurrence of part.
        return boldFirstOccurrence(
                highlightSpans(context, text, part, underline, R.color.secondary),
                part
        );
    }

    public static String formatDocumentNumber(Context context, String number) {
        if (StringUtils.isEmpty(number)) {
            return number;
        }
        // Values of 10 or more characters are split into 2, 2 and the rest, so "1234567890" gives
        // "12", "34" and "567890". Shorter values are returned raw.
        if (number.length() >= 10) {
            return context.getString(
                    R.string.my_fines_document_info,
                    number.substring(0, 2),
                    number.substring(2, 4),
                    number.substring(4)
            );
        }
        return number;
    }

    public static String formatDocumentNumberOrDefault(Context context, String number, int defaultStringRes, int stringRes) {
        // Unlike formatDocumentNumber, a null number throws here. Values shorter than 10
        // characters go whole into defaultStringRes instead of being returned raw.
        return number.length() >= 10
                ? context.getString(
                stringRes,
                number.substring(0, 2),
                number.substring(2, 4),
                number.substring(4)
        )
                : context.getString(defaultStringRes, number);
    }

    public static String formatNumber(double value) {
        long v = (long) value;
        // Only integral values lose the fraction: 5.0 gives "5" and 5.25 gives "5.25". Values
        // beyond the long range saturate on the cast, fail the comparison and print as 1.0E20. NaN
        // prints as "NaN".
        if (value == v) {
            return String.format("%d", v);
        }
        return String.format("%s", value);
    }

    public static String emptyIfNull(String string) {
        return string == null ? "" : string;
    }

    public static String formatPrice(Context context, double price) {
        String s = context.getString(R.string.CommonPriceFormatDouble, price);
        // The separator depends on the format string and locale, so both forms are trimmed. If the
        // format yields "150,00" it becomes "150", while "150,50" is kept.
        if (s.endsWith(",00")) {
            s = s.substring(0, s.length() - 3);
        } else if (s.endsWith(".00")) {
            s = s.substring(0, s.length() - 3);
        }
        return s;
    }

    public static String formatRubles(Context context, double priceKopecks) {
        // The amount goes to formatPrice without any scaling, and the result fills the
        // CommonRubFormat string.
        return context.getString(R.string.CommonRubFormat, formatPrice(context, priceKopecks));
    }

    /**
     * return host of url or "" if url is null
     * eg http://google.com returns "google.com"
     */
    public static String extractHost(String url) {
        if (url == null) {
            return "";
        }
        // Can still return null for non-null input: Uri.getHost gives null when the parsed text
        // has no authority, such as a relative path.
        return Uri.parse(url).getHost();
    }

    /**
     * This helper and the two below substitute a fixed placeholder for whatever
     * StringUtils.isEmpty accepts; any other input is returned unchanged.
     */
    public static String orUnknown(String string) {
        if (StringUtils.isEmpty(string)) {
            return "Неизвестно";
        }
        return string;
    }

    public static String orUndefined(String string) {
        if (StringUtils.isEmpty(string)) {
            return "undefined";
        }
        return string;
    }

    public static String orNone(String string) {
        if (StringUtils.isEmpty(string)) {
            return "none";
        }
        return string;
    }

    /**
     * Picks from three plural forms using the last two digits. Index 0 covers 1, 21 and 101, but
     * not 11. Index 1 covers 2–4 and 22–24, but not 12–14. Everything else gets index 2, including
     * negative numbers, because Java's remainder keeps the sign. An empty array returns null.
     */
    public static String pluralize(int number, String[] strings) {
        if (strings.length == 0) {
            return null;
        }
        int choice;
        if (number % 10 == 1 && number % 100 != 11) {
            choice = 0;
        } else if (number % 10 >= 2 && number % 10 <= 4 && (number % 100 < 10 || number % 100 >= 20)) {
            choice = 1;
        } else {
            choice = 2;
        }

        // If the choice above is not within the array bounds, then try to use first.
        if (choice <= 0 || choice >= strings.length) {
            // With only two forms, a count of 5 wants index 2 and falls back to the first form.
            choice = 0;
        }

        return strings[choice];
    }

    public static StaticLayout buildStaticLayout(
            CharSequence source,
            TextPaint paint,
            int width,
            Layout.Alignment alignment,
            float spacingmult,
            float spacingadd,
            boolean includepad
    ) {
        StaticLayout staticLayout;
        // API 23 and up lays out the whole source with StaticLayout.Builder. Its setLineSpacing
        // takes the extra spacing before the multiplier, the reverse of the old constructor, so
        // the arguments are swapped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(source, 0, source.length(), paint, width);
            builder.setAlignment(alignment);
            builder.setLineSpacing(spacingadd, spacingmult);
            builder.setIncludePad(includepad);
            staticLayout = builder.build();
        } else {
            staticLayout = new StaticLayout(source, paint, width, alignment, spacingmult, spacingadd, includepad);
        }
        return staticLayout;
    }

    public static String toGroupedHex(int argb) {
        String hex = Integer.toHexString(argb);
        // Left-pads to eight hex digits. Negative ints use the two's-complement form, so -1 gives
        // "ffff-ffff".
        char[] arr = new char[8 - hex.length()];
        Arrays.fill(arr, '0');
        String str = new String(arr) + hex;
        int count = 0;
        String res = "";
        // Inserts a dash every four digits counted from the right, so 0xff00 becomes "0000ff00"
        // and then "0000-ff00".
        for (int i = str.length() - 1; i >= 0; --i) {
            ++count;
            res = str.substring(i, i + 1) + res;
            if (count == 4) {
                count = 0;
                res = "-" + res;
            }
        }
        // The loop also adds a dash after the eighth digit, leaving a leading dash to drop.
        if (res.startsWith("-")) {
            res = res.substring(1);
        }
        return res;
    }

    public static SpannableString highlightBackground(Context context, String text, String part, int colorResId) {
        // Only the first occurrence gets the background colour. If part is absent, the text is
        // returned unstyled.
        int start = text.indexOf(part);
        SpannableString highlightedtext = new SpannableString(text);
        if (start != -1) {
            int endSpan = start + part.length();
            int c = ContextColors.getColor(context, colorResId);
            highlightedtext.setSpan(new BackgroundColorSpan(c), start, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return highlightedtext;
    }

    public static SpannableString applyHighlightSpans(
            Context context,
            SpannableString string,
            String part,
            boolean underline,
            int colorResId,
            ClickableSpan clickableSpan
    ) {
        // The underline, the foreground colour and the optional click span all cover the same
        // exclusive range of the first occurrence. The same instance is returned.
        int start = string.toString().indexOf(part);
        if (start != -1) {
            int end = start + part.length();
            if (underline) {
                string.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            int c = ContextColors.getColor(context, colorResId);
            string.setSpan(new ForegroundColorSpan(c), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (clickableSpan != null) {
                string.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return string;
    }

    public static SpannableString highlightSpans(
            Context context,
            String text,
            String part,
            boolean underline,
            int colorResId
    ) {
        // Starts from a new SpannableString and adds no click span.
        return applyHighlightSpans(
                context,
                new SpannableString(text),
                part,
                underline,
                colorResId,
                null
        );
    }

    public static Boolean isNullOrBlank(CharSequence s) {
        // Returns a boxed Boolean and delegates to StringUtils.isEmpty without trimming, unlike
        // isBlank.
        return s == null || StringUtils.isEmpty(s.toString());
    }
}
