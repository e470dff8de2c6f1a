/*
 * Parses the mask once into a list of elements, then reformats the whole text from scratch after
 * every edit. apply walks the elements and the raw text side by side, copying fitting characters,
 * inserting fixed text and working out where the cursor lands. afterTextChanged writes the result
 * back under the selfChange guard, moves the cursor and tells the listener. install builds the
 * watcher and registers it on the field.
 */
package app.core

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Keeps a field's text in the shape of a mask while the user types. Text outside square brackets
 * is inserted as is; inside them each character is one input place: `0` a digit, `9` an optional
 * digit, `A` a letter, `a` an optional letter, `_` a letter or digit, `-` an optional letter or
 * digit. For example "[__] [__] [______]" shows "1234567890" as "12 34 567890", and
 * "8([000])[000]-[00]-[00]" shows "9161234567" as "8(916)123-45-67". Fixed text at the end is
 * added only once more input follows, so deleting is never blocked by it.
 */
class MaskedTextWatcher(
    format: String,
    private val field: EditText,
    private val listener: ValueListener?
) : TextWatcher {

    /**
     * Told after each change: whether every required place is filled, the entered characters
     * alone, and the text as shown.
     */
    interface ValueListener {
        fun onTextChanged(maskFilled: Boolean, extractedValue: String, formattedValue: String)
    }

    /**
     * Adds nothing to ValueListener, so any Listener can be passed where a ValueListener is
     * expected.
     */
    interface Listener : ValueListener

    private class Element(val char: Char, val kind: Int, val optional: Boolean) {
        fun accepts(c: Char): Boolean = when (kind) {
            DIGIT -> c.isDigit()
            LETTER -> c.isLetter()
            ALNUM -> c.isLetterOrDigit()
            else -> false
        }
    }

    private class Result(val text: String, val extracted: String, val complete: Boolean, val cursor: Int)

    private val elements: List<Element> = parse(format)

    /**
     * True while this watcher rewrites the text itself, so the nested afterTextChanged call that
     * the rewrite causes returns at once.
     */
    private var selfChange = false

    /**
     * The mask with `0` for digit places, `a` for letter places and `_` for the others, e.g.
     * "8(000)000-00-00".
     */
    fun placeholder(): String = buildString {
        for (e in elements) {
            append(
                when (e.kind) {
                    DIGIT -> '0'
                    LETTER -> 'a'
                    ALNUM -> '_'
                    else -> e.char
                }
            )
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (selfChange || s == null) return
        val raw = s.toString()
        val selection = field.selectionEnd
        // selectionEnd is -1 when the field has no selection; that case and an out-of-range value
        // both count as a cursor at the end.
        val cursor = if (selection < 0 || selection > raw.length) raw.length else selection
        val result = apply(raw, cursor)
        if (result.text != raw) {
            selfChange = true
            try {
                s.replace(0, s.length, result.text)
            } finally {
                selfChange = false
            }
            field.setSelection(result.cursor.coerceIn(0, field.text.length))
        }
        // The listener runs on every edit, even when the text was already in shape.
        listener?.onTextChanged(result.complete, result.extracted, result.text)
    }

    private fun apply(raw: String, cursor: Int): Result {
        val out = StringBuilder()
        val extracted = StringBuilder()
        // -1 marks a cursor at the end, which then lands at the end of the output; otherwise it
        // moves to just after the last kept character that stood before it.
        var newCursor = if (cursor >= raw.length) -1 else 0
        var ti = 0
        var ei = 0
        while (ei < elements.size) {
            val e = elements[ei]
            if (e.kind == LITERAL) {
                // A literal typed by the user is consumed; one not typed is inserted without using
                // up input, e.g. "[00]-[00]" with "123" gives "12-3".
                val typed = ti < raw.length && raw[ti] == e.char
                val from = if (typed) ti + 1 else ti
                // A literal is written only when a later input place has a fitting character:
                // "[00]-[00]" with "12" stays "12", with no dash.
                if (!hasInputAhead(raw, from, ei + 1)) break
                out.append(e.char)
                if (typed) ti++
                ei++
                continue
            }
            // An optional place facing a misfit is skipped without using up the character, which
            // then goes to the next place.
            if (e.optional && ti < raw.length && !e.accepts(raw[ti])) {
                ei++
                continue
            }
            // A required place drops misfit characters until one fits, e.g. a letter typed into a
            // digit place disappears.
            while (ti < raw.length && !e.accepts(raw[ti])) ti++
            if (ti >= raw.length) break
            out.append(raw[ti])
            extracted.append(raw[ti])
            if (ti < cursor && newCursor >= 0) newCursor = out.length
            ti++
            ei++
        }
        // Complete when every element not reached is a literal or optional: "[00]-[00]" with
        // "1234" reaches the end and is complete, while "12-3" stops at the last digit place and
        // is not.
        val complete = (ei until elements.size).none { elements[it].kind != LITERAL && !elements[it].optional }
        return Result(out.toString(), extracted.toString(), complete, if (newCursor < 0) out.length else newCursor)
    }

    /** True when some character from index from on fits the next input place after element index. */
    private fun hasInputAhead(raw: String, from: Int, elementIndex: Int): Boolean {
        // Returns false when no input place follows, so literals after the last place are never
        // written.
        val next = (elementIndex until elements.size).firstOrNull { elements[it].kind != LITERAL } ?: return false
        val slot = elements[next]
        return (from until raw.length).any { slot.accepts(raw[it]) }
    }

    companion object {
        private const val LITERAL = 0
        private const val DIGIT = 1
        private const val LETTER = 2
        private const val ALNUM = 3

        /**
         * Creates the watcher for the field and adds it to the field.
         */
        fun install(field: EditText, format: String, listener: ValueListener?): MaskedTextWatcher {
            val watcher = MaskedTextWatcher(format, field, listener)
            field.addTextChangedListener(watcher)
            return watcher
        }

        private fun parse(format: String): List<Element> {
            val list = ArrayList<Element>()
            var inside = false
            for (c in format) {
                when {
                    c == '[' && !inside -> inside = true
                    c == ']' && inside -> inside = false
                    // Inside brackets any character not listed becomes a literal; outside them
                    // even '0' is fixed text, as the leading 8 in "8([000])" is.
                    inside -> list.add(
                        when (c) {
                            '0' -> Element(c, DIGIT, false)
                            '9' -> Element(c, DIGIT, true)
                            'A' -> Element(c, LETTER, false)
                            'a' -> Element(c, LETTER, true)
                            '_' -> Element(c, ALNUM, false)
                            '-' -> Element(c, ALNUM, true)
                            else -> Element(c, LITERAL, false)
                        }
                    )
                    else -> list.add(Element(c, LITERAL, false))
                }
            }
            return list
        }
    }
}
