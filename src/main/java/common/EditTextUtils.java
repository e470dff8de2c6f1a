/*
 * Reads an EditText's text without failing on null; getCleanText builds on getText, so it also
 * gives "" for a missing field.
 */
package common;

import android.widget.EditText;

/**
 * The text of an input field as the forms check and store it.
 */
public abstract class EditTextUtils {

    /**
     * The field's text without surrounding spaces; "" for a missing field or text.
     */
    public static String getText(EditText editText) {
        if (editText == null || editText.getText() == null) {
            return "";
        }
        return editText.getText().toString().trim();
    }

    /**
     * The field's text with every space removed, e.g. a licence typed as "12 34 567890" gives
     * "1234567890".
     */
    public static String getCleanText(EditText editText) {
        // \\s also matches tabs and line breaks, and trim has already removed the outer
        // whitespace.
        return getText(editText).replaceAll("\\s", "");
    }
}
