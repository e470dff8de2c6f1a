/*
 * Provides one shared Compose Shape whose outline is a plain rectangle covering the whole given
 * size, the same for any layout direction or density; its toString reports RectangleShape.
 */
package app.core

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

object RectangleShapes {
    val getRectangle: Shape = object : Shape {
        override fun createOutline(
            size: Size,
            layoutDirection: LayoutDirection,
            density: Density
        ) = Outline.Rectangle(size.toRect())

        override fun toString() = "RectangleShape"
    }
}
