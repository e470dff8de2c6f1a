/*
 * Wraps regex compilation and matching in one static call.
 */
package app.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexUtils {

    private RegexUtils() {
    }

    /**
     * A matcher of the regex over the text, e.g. matcher(s, "\\s+").replaceAll("") drops all
     * whitespace. A null text is matched as "".
     */
    public static Matcher matcher(CharSequence text, String regex) {
        // The pattern is compiled on every call; a malformed regex throws PatternSyntaxException.
        return Pattern.compile(regex).matcher(text == null ? "" : text);
    }
}
