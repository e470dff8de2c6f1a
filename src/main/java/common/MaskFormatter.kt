/*
 * setMask parses the mask once into slots and installs a watcher that rebuilds the text from its
 * digits alone after every edit. The editing flag stops the watcher from reacting to its own
 * replace. Non-digit input is dropped, and digits typed past the last digit place are cut off.
 */
package common

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Keeps a field's text in a fixed digit format. In the mask, "[000]" stands for three digits and
 * "{-}" for a character put in by the mask, so "[000]{-}[000]" turns 123456 into 123-456.
 */
object MaskFormatter {
    @JvmStatic
    fun setMask(editText: EditText, mask: String) {
        val slots = parse(mask)
        editText.addTextChangedListener(object : TextWatcher {
            private var editing = false

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                if (editing) return
                val formatted = format(slots, s.toString())
                // Only text that differs is replaced, so a text already in format causes no second
                // pass.
                if (formatted != s.toString()) {
                    editing = true
                    s.replace(0, s.length, formatted)
                    editing = false
                }
            }
        })
    }

    /** The mask as a list: null for a digit place, else the fixed character */
    private fun parse(mask: String): List<Char?> {
        val slots = ArrayList<Char?>()
        var inDigits = false
        for (c in mask) {
            when {
                c == '[' -> inDigits = true
                c == ']' -> inDigits = false
                // Braces only mark fixed characters; what lies between them is added as fixed
                // because inDigits is false there.
                c == '{' || c == '}' -> {}
                inDigits -> slots.add(null)
                else -> slots.add(c)
            }
        }
        return slots
    }

    /** Puts the digits of text into the digit places; fixed characters come only before a digit */
    private fun format(slots: List<Char?>, text: String): String {
        val digits = text.filter { it.isDigit() }
        val out = StringBuilder()
        var next = 0
        for (slot in slots) {
            // Stops as soon as the digits run out. With mask "[000]{-}[000]", 1234 gives 123-4,
            // 123 gives 123 without a trailing dash, and 1234567 gives 123-456.
            if (next >= digits.length) break
            if (slot == null) {
                out.append(digits[next++])
            } else {
                out.append(slot)
            }
        }
        return out.toString()
    }
}
