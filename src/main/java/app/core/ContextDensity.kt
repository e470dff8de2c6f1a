package app.core

import android.content.Context

/**
 * Combines display density with the user's font scale from the current configuration.
 */
fun createDensity(context: Context): ScreenDensity {
    return FloatPairFactory.createWeighted(
        context.resources.displayMetrics.density,
        context.resources.configuration.fontScale
    )
}
