package app.core

import androidx.compose.ui.text.Paragraph
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.LayoutDirection

import kotlin.math.roundToInt

/**
 * Caches the heights of text lines for a style and uses them to compute constraints
 * whose minimum height fits a given number of lines.
 */
class TextLayoutCache(
    /**
     * The layout direction for the text.
     */
    val layoutDirection: LayoutDirection,
    /**
     * The text style used by the text.
     */
    val textStyle: TextStyleSpec,
    /**
     * Density of the text.
     */
    val density: ScreenDensity,
    /**
     * Used to create font instances for text rendering.
     */
    val fontFamilyResolver: FontFamily.Resolver
) {
    /**
     * The text style with its defaults resolved for the layout direction.
     */
    internal val resolvedTextStyle: TextStyleSpec = TextStyleDefaults.resolveDefaults(textStyle, layoutDirection)

    // Height added by each line after the first; computed on the first call to getConstrainedBounds().
    private var widthStep = Float.NaN
    // Height of a single line; computed on the first call to getConstrainedBounds().
    private var startWidth = Float.NaN

    /**
     * One shared instance is kept so that callers with matching parameters reuse its measured line
     * heights.
     */
    companion object {
        private var cachedInstance: TextLayoutCache? = null

        fun obtain(
            cache: TextLayoutCache?,
            layoutDirection: LayoutDirection,
            paramStyle: TextStyleSpec,
            density: ScreenDensity,
            fontFamilyResolver: FontFamily.Resolver
        ): TextLayoutCache {
            // The caller's cache is reused only if direction, style, density value and resolver
            // all match; the resolver is compared by identity.
            if (cache != null && layoutDirection == cache.layoutDirection &&
                paramStyle == cache.textStyle && density.density == cache.density.density &&
                fontFamilyResolver === cache.fontFamilyResolver
            ) {
                return cache
            }

            // Otherwise the shared instance is used if it matches, or a new one is built; either
            // way it becomes the shared instance.
            val newInstance = cachedInstance?.takeIf {
                layoutDirection == it.layoutDirection && paramStyle == it.textStyle &&
                    density.density == it.density.density &&
                    fontFamilyResolver === it.fontFamilyResolver
            } ?: TextLayoutCache(
                layoutDirection, TextStyleDefaults.resolveDefaults(paramStyle, layoutDirection), density, fontFamilyResolver
            )
            cachedInstance = newInstance
            return newInstance
        }
    }

    // Returns the constraints with the minimum height raised to fit the given number of lines.
    fun getConstrainedBounds(
        constraints: Long,
        maxLines: Int
    ): Long {
        // Both values are NaN until first measured; after that every call on this instance reuses
        // them.
        var step = widthStep
        var start = startWidth

        if (start.isNaN() || step.isNaN()) {
            // Measure one and two lines of sample text with unbounded constraints; the
            // difference between both heights is the height of each further line.
            start = Paragraph(
                SampleTexts.oneLine(), resolvedTextStyle, ConstraintsFactory.create(), density, fontFamilyResolver,
                maxLines = 1, ellipsis = false
            ).height
            // Example: a one-line height of 20 and a two-line height of 44 give a step of 24.
            widthStep = Paragraph(
                SampleTexts.twoLines(), resolvedTextStyle, ConstraintsFactory.create(), density, fontFamilyResolver,
                maxLines = 2, ellipsis = false
            ).height -
                start
            startWidth = start
            step = widthStep
        }

        // maxLines of 0 or less also takes the else branch, with a negative line count.
        val maxHeight: Int = when (maxLines) {
            // A single line keeps the provided minimum height.
            1 -> ConstraintValues.minHeight(constraints)
            else -> {
                val additionalLines = maxLines - 1
                // Example: start 20, step 24, maxLines 3 gives 20 + 24 * 2 = 68, then capped at
                // the maximum height; negative results become 0.
                val expectedHeight = (start + step * additionalLines).roundToInt().coerceAtLeast(0)
                expectedHeight.coerceAtMost(ConstraintValues.maxHeight(constraints))
            }
        }

        // Keep the provided widths and maximum height.
        return ConstraintsFactory.create(
            ConstraintValues.minWidth(constraints), ConstraintValues.maxWidth(constraints), maxHeight,
            ConstraintValues.maxHeight(constraints)
        )
    }
}
