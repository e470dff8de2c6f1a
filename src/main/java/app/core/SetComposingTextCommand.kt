/*
 * Implements ka1 as a command that writes text into an na1 buffer. a writes the text with m,
 * passes the written span to n only when the text is non-empty, and hands o a position derived
 * from newCursorPosition. Equality and hashing use text and newCursorPosition, not annotatedString
 * itself.
 */
package app.core

import app.core.ka1
import app.core.na1

internal class SetComposingTextCommand(
    val annotatedString: androidx.compose.ui.text.a,
    val newCursorPosition: Int
) : ka1 {
    constructor(text: String, newCursorPosition: Int) : this(androidx.compose.ui.text.a(text), newCursorPosition)

    val text: String
        get() = annotatedString.i()

    override fun a(buffer: na1) {
        // When buffer.l() is true, the replaced range runs from f() to e(), otherwise from k() to
        // j(). Either way, that range's original start anchors the span passed to n.
        if (buffer.l()) {
            val composeStartOriginal = buffer.f()
            buffer.m(buffer.f(), buffer.e(), text)
            if (text.isNotEmpty()) {
                buffer.n(composeStartOriginal, composeStartOriginal + text.length)
            }
        } else {
            val cursorIndex = buffer.k()
            buffer.m(buffer.k(), buffer.j(), text)
            if (text.isNotEmpty()) {
                buffer.n(cursorIndex, cursorIndex + text.length)
            }
        }

        // For example, with g() at 10 and text "abc", a position of 2 gives 11 and a position of 0
        // gives 7.
        val newCursorInComposition =
            if (newCursorPosition > 0) buffer.g() + newCursorPosition - 1
            else buffer.g() + newCursorPosition - this.text.length

        // New cursor position, clamped to the buffer bounds
        buffer.o(newCursorInComposition.coerceIn(0, buffer.h()))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is SetComposingTextCommand) return false

        if (text != other.text) return false
        return newCursorPosition == other.newCursorPosition
    }

    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + newCursorPosition
        return result
    }

    override fun toString(): String =
        "SetComposingTextCommand(text='$text', newCursorPosition=$newCursorPosition)"
}
