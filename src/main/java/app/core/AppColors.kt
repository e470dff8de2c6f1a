/*
 * Supplies the light and dark colour values for the Compose theme; each light entry mirrors one
 * colour resource, and the dark set differs only in the background.
 */
package app.core

import androidx.compose.ui.graphics.Color

/**
 * The theme colours of the Compose screens, as constant values for the Material colour schemes.
 * They repeat the app's colour resources (values/colors.xml and values-night/colors.xml): primary,
 * secondary, the green of "no fines", the main background and the error red.
 */
object AppColors {

    /** R.color.primary */
    val lightPrimary = Color(0xFF1565C0)

    /** R.color.secondary */
    val lightSecondary = Color(0xFFFF6D00)

    /** R.color.green */
    val lightTertiary = Color(0xFF43A047)

    /** R.color.my_primary_background */
    val lightBackground = Color(0xFFFFFFFF)

    /** R.color.errorColor; the theme uses it as its error colour. */
    val lightInverseSurface = Color(0xFFD32F2F)

    // The night resources override only the backgrounds and texts; the accents stay the same.
    val darkPrimary = Color(0xFF1565C0)

    /**
     * Equal to lightSecondary; change both together to keep the modes matching.
     */
    val darkSecondary = Color(0xFFFF6D00)

    val darkTertiary = Color(0xFF43A047)

    /** values-night R.color.my_primary_background */
    val darkBackground = Color(0xFF121212)

    /**
     * Equal to lightInverseSurface, the error red, so errors look the same in both modes.
     */
    val darkInverseSurface = Color(0xFFD32F2F)
}
