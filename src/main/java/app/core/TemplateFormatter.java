/*
 * normalize cleans one piece of text and format joins several; they do not call each other.
 */
package app.core;

/** Text blocks of letters and payment requests: trimmed parts, joined by a blank line. */
public final class TemplateFormatter {
    private TemplateFormatter() {
    }

    /** Trims the text and collapses runs of white space into one space; null gives "". */
    public static String normalize(String text) {
        // For example "  a\n\t b " gives "a b".
        return text == null ? "" : text.trim().replaceAll("\\s+", " ");
    }

    /** The non-empty parts, each trimmed, separated by a blank line ("" when all are empty). */
    public static String format(String... parts) {
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            // Null and whitespace-only parts are skipped before the separator check, so no empty
            // blocks or extra blank lines appear.
            if (part == null || part.trim().isEmpty()) {
                continue;
            }
            if (out.length() > 0) {
                out.append("\n\n");
            }
            out.append(part.trim());
        }
        return out.toString();
    }
}
