/*
 * Sets paint alpha from opacity clamped to 0–1, ignoring NaN; 0.5 gives 128.
 */
package app.core

import android.text.TextPaint
import kotlin.math.roundToInt

fun TextPaint.applyAlpha(opacity: Float) {
    if (!opacity.isNaN()) {
        alpha = (opacity.coerceIn(0f, 1f) * 255).roundToInt()
    }
}
