/*
 * Builds a Compose Density from the display's pixel density and the user's font scale, passed in
 * that order.
 */
package app.core

import android.content.Context
import androidx.compose.ui.unit.Density as ScreenDensity

fun createDensity(context: Context): ScreenDensity {
    return FloatPairFactory.create(
        context.resources.displayMetrics.density,
        context.resources.configuration.fontScale
    )
}
