/*
 * Placement callback that places the held placeable at the negated, truncated results of layout.s0
 * for the horizontal and vertical values. Calling invoke forwards the placement scope to
 * placeCropped.
 */
package org.fenromex.ui.compose

import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import kotlin.jvm.internal.Lambda

internal class CropPlacement(
    private val placeable: Placeable,
    private val layout: MeasureScope,
    private val horizontal: Float,
    private val vertical: Float

) : Lambda<Unit>(1), Function1<Placeable.PlacementScope, Unit> {
    // Shifts the placeable up and left so the given margins are cut off
    fun Placeable.PlacementScope.placeCropped() {
        placeable.r(
            -layout.s0(horizontal).toInt(),
            -layout.s0(vertical).toInt()
        )
    }

    /**
     * Runs placeCropped with the given scope as receiver, which the placement extension needs.
     */
    override fun invoke(p1: Placeable.PlacementScope) {
        p1.placeCropped()
    }
}
