/*
 * Builds fixed Material 3 dark and light color schemes from AppColors and wraps content in
 * MaterialTheme. The darkTheme flag picks the scheme and defaults to the system setting.
 */
package org.fenromex.ui.compose

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import app.core.AppColors
import app.core.TextStyles

/**
 * The error role takes the inverse-surface color, and roles not passed keep the library defaults.
 */
val darkColorScheme = darkColorScheme(
    primary = AppColors.darkPrimary,

    secondary = AppColors.darkSecondary,

    tertiary = AppColors.darkTertiary,

    background = AppColors.darkBackground,

    error = AppColors.darkInverseSurface,
)

val lightColorScheme = lightColorScheme(
    primary = AppColors.lightPrimary,

    secondary = AppColors.lightSecondary,

    tertiary = AppColors.lightTertiary,

    background = AppColors.lightBackground,

    error = AppColors.lightInverseSurface,
)

@Composable
fun AppTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // Both branches share TextStyles.typography, so only colors change with darkTheme.
    MaterialTheme(
        colorScheme = if (darkTheme) darkColorScheme else lightColorScheme,
        typography = TextStyles.typography,
        content = content
    )
}
