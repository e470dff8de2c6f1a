/*
 * A modifier node whose drawing is delegated to a replaceable lambda; setOnDraw swaps it and draw
 * invokes it on the scope.
 */
package app.core

import androidx.compose.ui.Modifier

class DrawWithLambdaNode(
    private var onDraw: (DrawingScope) -> Unit
) : Modifier.Node(),
    DrawNode {
    fun setOnDraw(onDraw: (DrawingScope) -> Unit) {
        this.onDraw = onDraw
    }

    override fun invalidateDraw() {
        DrawNodeDefaults.invalidate(this)
    }

    override fun DrawingScope.draw() {
        onDraw.invoke(this)
    }
}
