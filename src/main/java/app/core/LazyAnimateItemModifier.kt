/*
 * Wraps a LazyLayoutAnimateItemModifierNode built from the given spec and exposes that node as the
 * item's parent data.
 */
package app.core

import androidx.compose.foundation.lazy.layout.LazyLayoutAnimateItemModifierNode

class LazyAnimateItemModifier(
    animationSpec: ItemAnimationSpec
) : DelegatingModifierNode(), ParentDataNode {
    val node = delegate(
        LazyLayoutAnimateItemModifierNode(animationSpec)
    ) as LazyLayoutAnimateItemModifierNode

    /**
     * Any incoming parent data is discarded and replaced by the delegated node.
     */
    override fun ScreenDensity.modifyParentData(
        parentData: Any?
    ) = node
}
