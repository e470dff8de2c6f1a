/*
 * Turns an install referrer query string into a map, splitting it on "&" and each pair at its
 * first "=".
 */
package common;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Splits an install referrer ("utm_source=a&utm_medium=b") into its parameters.
 */
public final class ReferrerParser {

    private ReferrerParser() {
    }

    /**
     * Each "name=value" pair of the referrer, the value URL-decoded (kept as it is when it can't
     * be decoded); a pair without "=" or without a name is skipped.
     */
    public static Map<String, String> parse(String referrer) {
        Map<String, String> parameters = new HashMap<>();
        for (String pair : referrer.split("&")) {
            int eq = pair.indexOf('=');
            // eq is -1 when there is no "=" and 0 for an empty name such as "=x"; both cases are
            // skipped.
            if (eq <= 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            try {
                // URLDecoder also turns "+" into a space. A malformed escape such as "%zz" throws
                // IllegalArgumentException, and the raw value is kept.
                value = URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
            }
            // A repeated name keeps its last value.
            parameters.put(pair.substring(0, eq), value);
        }
        return parameters;
    }
}
