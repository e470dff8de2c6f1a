/*
 * A layout modifier that calls onSizeChanged only when a remeasure reports a size different from
 * the last size it reported.
 */
package app.core

import androidx.compose.ui.layout.OnRemeasuredModifier
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.platform.InspectorValueInfo
import androidx.compose.ui.unit.IntSize

class OnSizeChangedModifier(
    private val onSizeChanged: (IntSize) -> Unit,
    inspectorInfo: InspectorInfo.() -> Unit,
) : InspectorValueInfo(inspectorInfo), OnRemeasuredModifier {
    /**
     * Both dimensions start at MIN_VALUE, so the first measurement differs and is reported.
     */
    private var lastSize = IntSize(Integer.MIN_VALUE, Integer.MIN_VALUE)
    override fun onRemeasured(sizePx: IntSize) {
        if (lastSize != sizePx) {
            onSizeChanged.invoke(sizePx)
            lastSize = sizePx
        }
    }

    /**
     * Equality and the hash depend only on the callback, not on the inspector info or lastSize.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        val otherModifier = other as? OnSizeChangedModifier ?: return false
        return this.onSizeChanged == otherModifier.onSizeChanged
    }

    override fun hashCode(): Int {
        return onSizeChanged.hashCode()
    }
}
