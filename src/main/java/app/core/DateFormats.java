/*
 * A static factory that wraps Joda-Time's DateTimeFormat.forPattern in the app's DateFormatter,
 * which is bound to the moment of creation. pattern is an alias of forPattern. An invalid pattern
 * throws IllegalArgumentException from Joda.
 */
package app.core;

import org.joda.time.format.DateTimeFormat;

/**
 * Date formatters by pattern, e.g. forPattern("dd.MM.yyyy"). Month names follow the device
 * language.
 */
public abstract class DateFormats {

    public static DateFormatter forPattern(String pattern) {
        return new DateFormatter(DateTimeFormat.forPattern(pattern));
    }

    public static DateFormatter pattern(String pattern) {
        return forPattern(pattern);
    }
}
