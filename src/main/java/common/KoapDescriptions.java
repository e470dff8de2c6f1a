/*
 * Maps an article title to its text through a static read-only map and never returns null.
 */
package common;

import java.util.Collections;
import java.util.Map;

/**
 * Texts of the administrative-code articles by their titles (e.g. "12.9 ч.2"). The app ships no
 * article table, so every lookup comes back empty and callers show the fine's own description.
 */
public final class KoapDescriptions {

    private static final Map<String, String> DESCRIPTIONS = Collections.emptyMap();

    private KoapDescriptions() {
    }

    /** The article text for the title, or "" when the title is empty or unknown. */
    public static String getDescription(String articleTitle) {
        if (articleTitle == null) {
            return "";
        }
        // Surrounding spaces are trimmed first, so " 12.9 ч.2 " finds the same key as "12.9 ч.2".
        String text = DESCRIPTIONS.get(articleTitle.trim());
        return text == null ? "" : text;
    }
}
