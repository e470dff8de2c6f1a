/*
 * Builds an Android SpannableString from the receiver's text and attaches platform spans to it,
 * all marked SPAN_EXCLUSIVE_EXCLUSIVE so that text inserted at a span's edges is not covered.
 * Style ranges go first through applyStyles. Ranges over the whole text are then turned into spans
 * with toSpan, and last into URL spans obtained from urlSpanCache.
 */
package app.core

import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ScaleXSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan

import androidx.compose.ui.text.font.d
import androidx.compose.ui.text.font.k
import androidx.compose.ui.text.platform.extensions.g
import androidx.compose.ui.text.platform.extensions.j
import androidx.compose.ui.text.platform.extensions.n
import androidx.compose.ui.text.platform.extensions.r

fun androidx.compose.ui.text.a.buildSpannable(
    density: Density,
    fontFamilyResolver: d.b,
    urlSpanCache: UrlSpanCache,
): SpannableString =
    SpannableString(i()).apply {
        this@buildSpannable.g()?.forEach { range ->
            val baseStyle = range.a()
            // The style is copied with fontFamily set to null, so applyStyles never adds a
            // typeface span for these ranges.
            applyStyles(baseStyle.copy(fontFamily = null), range.b(), range.c(), density, fontFamilyResolver)
        }

        this@buildSpannable.j(0, this@buildSpannable.length).forEach { range ->
            setSpan(range.a().toSpan(), range.b(), range.c(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        this@buildSpannable.k(0, this@buildSpannable.length).forEach { range ->
            setSpan(
                urlSpanCache.toUrlSpan(range.a()),
                range.b(),
                range.c(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
    }

private fun SpannableString.applyStyles(
    style: SpanStyle,
    start: Int,
    end: Int,
    density: Density,
    fontFamilyResolver: d.b,
) {
    j(style.color, start, end)
    n(style.fontSize, density, start, end)
    // Setting only weight or only style is enough to add a span; the missing half falls back to a
    // default before both are combined into one StyleSpan.
    if (style.fontWeight != null || style.fontStyle != null) {
        val fontWeight = style.fontWeight ?: androidx.compose.ui.text.font.n.b.c()
        val fontStyle = style.fontStyle?.i() ?: k.b.b()
        setSpan(
            StyleSpan(androidx.compose.ui.text.font.a.c(fontWeight, fontStyle)),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
    }
    if (style.fontFamily != null) {
        // A named family becomes a TypefaceSpan by name. Other families are resolved to a
        // Typeface, which TypefaceSpan accepts only from API 28, so older devices get no typeface
        // span for them.
        if (style.fontFamily is NamedFontFamily) {
            setSpan(TypefaceSpan((style.fontFamily as NamedFontFamily).name), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val typeface =
                fontFamilyResolver.resolve(
                    fontFamily = style.fontFamily,
                    fontSynthesis = style.fontSynthesis?.m() ?: androidx.compose.ui.text.font.l.b.a(),
                ).value as Typeface
            val fontTypefaceSpan = TypefaceSpanApi28
            setSpan(fontTypefaceSpan.create(typeface), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    if (style.textDecoration != null) {
        val decoration = style.textDecoration
        // Underline and strikethrough are checked separately, so a decoration holding both gets
        // both spans.
        if (decoration.contains(TextDecoration.Underline)) {
            setSpan(UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (style.textDecoration.contains(TextDecoration.Strikethrough)) {
            setSpan(StrikethroughSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    if (style.geometricTransform != null) {
        // Only the horizontal scale of the transform is turned into a span.
        setSpan(ScaleXSpan(style.geometricTransform.scaleX), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    r(style.localeList, start, end)
    g(style.background, start, end)
}
