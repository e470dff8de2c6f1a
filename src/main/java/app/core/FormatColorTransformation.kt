/*
 * A Compose input transformation that recolours the typed text without changing its characters.
 */
package app.core

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import org.fenromex.ui.compose.buildColoredText

/**
 * Draws a mask-formatted input ("12 _ _") in two colours: the '_' placeholders in the passive
 * colour, every typed symbol in the active one. Both colours are ARGB values packed into a Long.
 * Only the colours change, so cursor offsets map one to one.
 */
class FormatColorTransformation(
    private val formatColorActive: Long,
    private val formatColorPassive: Long
) : VisualTransformation {

    /**
     * Only text.text is passed on, so any styles already on the input are replaced by the two
     * colours. OffsetMapping.Identity needs the built text to be exactly as long as the input;
     * otherwise the cursor and selection land on the wrong characters.
     */
    override fun filter(text: AnnotatedString): TransformedText =
        TransformedText(
            buildColoredText(text.text, formatColorActive, formatColorPassive),
            OffsetMapping.Identity
        )
}
