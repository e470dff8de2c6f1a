/*
 * Stores four padding values and resolves the horizontal ones by layout direction: b gives start
 * and c gives end in Ltr, and the two are swapped otherwise. Equality, hashing and text pass each
 * value through c61.p, c61.q and c61.r respectively.
 */
package app.core

import androidx.compose.ui.unit.LayoutDirection

import app.core.c61
import app.core.xi3

internal class PaddingValuesImpl(
    private val start: Float,
    private val top: Float,
    private val end: Float,
    private val bottom: Float
) : xi3 {
    override fun a() = bottom

    override fun d() = top

    /**
     * For example, with start 8 and end 16, b returns 8 in Ltr and 16 for any other direction.
     */
    override fun b(layoutDirection: LayoutDirection): Float =
        if (layoutDirection == LayoutDirection.Ltr) start else end

    override fun c(layoutDirection: LayoutDirection): Float =
        if (layoutDirection == LayoutDirection.Ltr) end else start

    override fun equals(other: Any?): Boolean {
        // Only another PaddingValuesImpl can be equal, even if a different xi3 implementation
        // holds the same values.
        if (other !is PaddingValuesImpl) return false

        return c61.p(start, other.start) &&
                c61.p(top, other.top) &&
                c61.p(end, other.end) &&
                c61.p(bottom, other.bottom)
    }

    override fun hashCode(): Int {
        var result = c61.q(start)
        result = 31 * result + c61.q(top)
        result = 31 * result + c61.q(end)
        result = 31 * result + c61.q(bottom)
        return result
    }

    override fun toString(): String =
        "PaddingValues(" +
                "start=${c61.r(start)}, " +
                "top=${c61.r(top)}, " +
                "end=${c61.r(end)}, " +
                "bottom=${c61.r(bottom)})"
}
