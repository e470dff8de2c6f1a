/*
 * Carries fixed values about visible items, scrolling and viewport offsets. Any dv2 members not
 * overridden here are forwarded to measureResult through Kotlin delegation. The two overrides
 * answer directly from totalItemsCount and visibleItemsInfo.
 */
package app.core

import androidx.compose.foundation.gestures.Orientation

import app.core.bk2
import app.core.dv2
import app.core.xj2

internal class LazyListMeasureResult(
    val firstVisibleItem: bk2?,
    val firstVisibleItemScrollOffset: Int,
    val canScrollForward: Boolean,
    val consumedScroll: Float,
    val measureResult: dv2,
    val visibleItemsInfo: List<bk2>,
    val viewportStartOffset: Int,
    val viewportEndOffset: Int,
    val totalItemsCount: Int,
    val reverseLayout: Boolean,
    val orientation: Orientation,
    val afterContentPadding: Int,
    val mainAxisSpacing: Int
) : xj2, dv2 by measureResult {
    override fun c(): Int = totalItemsCount

    override fun d(): List<bk2> = visibleItemsInfo
}
