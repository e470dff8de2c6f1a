/*
 * Supplies the Compose ripple colour and alphas from one colour resource. rippleAlpha is derived
 * from defaultColor, so changing R.color.RippleColor changes both.
 */
package app.core

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material.ripple.RippleTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import org.fenromex.R

/**
 * Ripple in the app's R.color.RippleColor. The ripple draws the colour with its own press, focus
 * and hover alphas, so the colour is taken opaque and the alphas are the library's defaults for
 * the current light or dark theme.
 */
object CommonRippleTheme : RippleTheme {

    /**
     * copy(alpha = 1f) discards any alpha set in the resource, so transparency comes only from
     * rippleAlpha.
     */
    @Composable
    override fun defaultColor(): Color = colorResource(R.color.RippleColor).copy(alpha = 1f)

    /**
     * lightTheme is the inverse of the system dark setting, so the alphas switch whenever the
     * system theme does.
     */
    @Composable
    override fun rippleAlpha(): RippleAlpha =
        RippleTheme.defaultRippleAlpha(defaultColor(), lightTheme = !isSystemInDarkTheme())
}
