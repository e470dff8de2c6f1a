/*
 * The bold helpers forward to TextHelper; createStaticLayout builds a StaticLayout from the whole
 * text with the given paint, width, alignment, spacing and padding.
 */
package app.core

import android.text.Layout
import android.text.SpannableString
import android.text.StaticLayout
import android.text.TextPaint

/** This text with the first occurrence of [part] in bold (see [TextHelper.boldText]). */
fun String.boldText(part: String?): SpannableString = TextHelper.boldText(this, part)

/** The first occurrence of [part] made bold as well. */
fun SpannableString.boldFirstOccurrence(part: String?): SpannableString = TextHelper.boldFirstOccurrence(this, part)

/** The first (or, with [lastOne], the last) occurrence of [part] made bold as well. */
fun SpannableString.boldOccurrence(part: String?, lastOne: Boolean = false): SpannableString =
    TextHelper.boldOccurrence(this, part, lastOne)

/** This text laid out in lines of at most [width] px, for drawing on a canvas. */
fun CharSequence?.createStaticLayout(
    paint: TextPaint,
    width: Int,
    alignment: Layout.Alignment,
    spacingMult: Float,
    spacingAdd: Float,
    includePad: Boolean
): StaticLayout {
    // A null receiver lays out an empty string, giving a layout with one empty line.
    val text = this ?: ""
    // The builder takes the extra spacing before the multiplier, the opposite of this function's
    // parameter order.
    return StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
        .setAlignment(alignment)
        .setLineSpacing(spacingAdd, spacingMult)
        .setIncludePad(includePad)
        .build()
}
