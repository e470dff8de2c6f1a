/*
 * Draws a collapsing toolbar with a back icon and a title that shrinks into the icon row as
 * content scrolls. CustomToolbar supplies three children, tagged with LayoutId: an expanded title,
 * a single-line collapsed title and the clickable back icon. measurePolicy places them using
 * scrollBehavior.state.collapsedFraction, where 0 means fully expanded and 1 means fully
 * collapsed. While measuring it also writes the expanded title's height back into the scroll state
 * as heightOffsetLimit, so the scroll state and this layout share the same collapse range.
 */
package ru.eltebex.knowledgebase_gui.compose

import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp

import ru.eltebex.knowledgebase_gui.screen.EltebexKnowledgeBaseTheme

import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.math.sin

@Composable
fun CustomToolbar(
    theme: EltebexKnowledgeBaseTheme,
    title: String,
    scrollBehavior: CustomToolbarScrollBehavior,
    onBackPressed: () -> Unit
) {
    // The scale goes from 1 when expanded to titleScale when collapsed. For example, with
    // titleScale 1.5 and a collapsedFraction of 0.5, both titles are drawn at 1.25 times their
    // size.
    val collapsingTitleScale = lerp(1f, theme.titleScale(), scrollBehavior.state.collapsedFraction)
    val maxToolbarHeight = theme.maxToolbarHeight()

    // Only the end padding is applied here. The measure policy still subtracts the start and end
    // padding from the width it offers each child.
    Box(modifier = Modifier.padding(end = theme.eltebexToolbarSize.eltebexToolbarPadding.end)) {
        // Both titles are wrapped in Crossfade, so changing the title fades the old text into the
        // new one. animateContentSize smooths the change in width between them.
        Layout(
            content = {
                Crossfade(
                    targetState = title,
                    modifier = Modifier
                        .layoutId(LayoutId.EXPANDED_TITLE)
                        .fillMaxWidth()
                        .animateContentSize(remember { theme.animationSpec() }),
                    animationSpec = remember { theme.animationSpec() }
                ) { title ->
                    Text(
                        modifier = Modifier
                            .wrapContentWidth(Alignment.Start)
                            .graphicsLayer(
                                scaleX = collapsingTitleScale,
                                scaleY = collapsingTitleScale,
                                transformOrigin = TransformOrigin(0f, 0f)
                            ),
                        text = title,
                        style = theme.eltebexTypography.title
                    )
                }
                Crossfade(
                    targetState = title,
                    modifier = Modifier
                        .layoutId(LayoutId.COLLAPSED_TITLE)
                        .fillMaxWidth()
                        .animateContentSize(remember { theme.animationSpec() }),
                    animationSpec = remember { theme.animationSpec() }
                ) { title ->
                    Text(
                        modifier = Modifier
                            .layoutId(LayoutId.COLLAPSED_TITLE)
                            .wrapContentWidth(Alignment.Start)
                            .graphicsLayer(
                                scaleX = collapsingTitleScale,
                                scaleY = collapsingTitleScale,
                                transformOrigin = TransformOrigin(0f, 0f)
                            ),
                        text = title,
                        style = theme.eltebexTypography.title,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                Box(
                    modifier = Modifier
                        .wrapContentSize()
                        .layoutId(LayoutId.NAVIGATION_ICON)
                        .eltebexClickable(theme, onClick = onBackPressed)
                ) {
                    // Tint.Unspecified draws the drawable in its own colours. contentDescription
                    // is null, so accessibility services get no label for the icon.
                    Icon(
                        painter = painterResource(theme.eltebexIcon.eltebexBackIcon),
                        contentDescription = null,
                        modifier = Modifier.size(theme.eltebexToolbarSize.eltebexBackIconSize),
                        tint = Color.Unspecified
                    )
                }
            },
            measurePolicy = measurePolicy(theme, scrollBehavior),
            modifier = Modifier
                .background(theme.eltebexColor.eltebex_00_background)
                .heightIn(min = maxToolbarHeight)
        )
    }
}

/**
 * This is the height of the collapsed toolbar: the top padding plus the icon row plus the bottom
 * padding. It is both the minimum height of the Layout and the height the layout reaches at
 * collapsedFraction 1.
 */
private fun EltebexKnowledgeBaseTheme.maxToolbarHeight(): Dp =
    eltebexToolbarSize.eltebexToolbarPadding.top +
            eltebexToolbarSize.eltebexBackIconSize +
            eltebexToolbarSize.eltebexToolbarBottomPadding

/**
 * This is the ratio of the two font sizes. For example, 24sp over 16sp gives 1.5. It is used both
 * as the collapsed scale factor and to shrink the width offered to the collapsed title.
 */
private fun EltebexKnowledgeBaseTheme.titleScale(): Float =
    eltebexTypography.titleBigger.fontSize.value / eltebexTypography.title.fontSize.value

/**
 * Linear interpolate between [start] and [stop] with [fraction] fraction between them.
 */
private fun lerp(start: Float, stop: Float, fraction: Float): Float {
    // A fraction of 0 gives start and 1 gives stop. Values outside 0..1 extrapolate past the ends.
    return start + fraction * (stop - start)
}

/**
 * Interpolate between [start] and [stop], easing [fraction] along a quarter of a sine wave.
 */
private fun lerpEased(
    start: Float,
    stop: Float,
    fraction: Float
): Float {
    // The sine makes movement fast at first and slow near the end. At fraction 0.5 the result is
    // sin(π/4) ≈ 0.707 of the way from start to stop.
    return lerp(start, stop, sin(fraction * PI / 2f).toFloat())
}

@Composable
private fun measurePolicy(
    theme: EltebexKnowledgeBaseTheme,
    scrollBehavior: CustomToolbarScrollBehavior
) = remember(theme, scrollBehavior) {
    MeasurePolicy { measurables, constraints ->
        val collapsedFraction = scrollBehavior.state.collapsedFraction

        val titleScale = theme.titleScale()
        val maxToolbarHeight = theme.maxToolbarHeight()

        val titleStartPadding = theme.eltebexToolbarSize.eltebexTitleStartPadding.toPx()
        val titleTopPadding = theme.eltebexToolbarSize.eltebexTitleTopPadding.toPx()
        val startPadding = theme.eltebexToolbarSize.eltebexToolbarPadding.start.toPx()
        val endPadding = theme.eltebexToolbarSize.eltebexToolbarPadding.end.toPx()
        val topPadding = theme.eltebexToolbarSize.eltebexToolbarPadding.top.toPx()
        val bottomPadding = theme.eltebexToolbarSize.eltebexToolbarBottomPadding.toPx()

        // first throws NoSuchElementException if no child carries this layout id. So all three ids
        // must be present in CustomToolbar's content.
        val navigationIconPlaceable = measurables.first {
            it.layoutId == LayoutId.NAVIGATION_ICON
        }.measure(
            constraints.copy(
                minWidth = 0,
                maxWidth = (constraints.maxWidth - startPadding - endPadding).roundToInt(),
                minHeight = 0
            )
        )
        // The icon is measured before the titles because its width and height decide where the
        // collapsed title goes and where the expanded title sits.
        val expandedTitlePlaceable = measurables.first {
            it.layoutId == LayoutId.EXPANDED_TITLE
        }.measure(
            constraints.copy(
                minWidth = 0,
                maxWidth = (constraints.maxWidth - startPadding - endPadding - titleStartPadding).roundToInt(),
                minHeight = 0
            )
        )

        // Collapsed title sits to the right of the navigation icon, expanded title below it.
        val collapsedTitleX = navigationIconPlaceable.width + titleStartPadding
        val expandedTitleY = navigationIconPlaceable.height + titleTopPadding
        // Dividing by titleScale leaves room for the scaled drawing. For example, maxWidth 1000,
        // collapsedTitleX 120, paddings 40, 40 and 20 give 780 px; with a scale of 1.5 the title
        // is measured at 520 px and drawn at 780 px.
        val collapsedTitleMaxWidth =
            (constraints.maxWidth - collapsedTitleX - startPadding - endPadding - titleStartPadding) / titleScale

        val collapsedTitlePlaceable = measurables.first {
            it.layoutId == LayoutId.COLLAPSED_TITLE
        }.measure(
            constraints.copy(
                minWidth = 0,
                maxWidth = collapsedTitleMaxWidth.roundToInt(),
                minHeight = 0
            )
        )

        // Keep the scroll state's offset limit in sync with the expanded title height.
        val heightOffsetLimit = -(expandedTitlePlaceable.height + titleTopPadding)
        // The limit is negative: an expanded title 60 px high with a 16 px top padding gives −76.
        // heightOffset is scaled by the current fraction so that the same amount of collapse is
        // kept under the new limit.
        if (scrollBehavior.state.heightOffsetLimit != heightOffsetLimit) {
            scrollBehavior.state.heightOffsetLimit = heightOffsetLimit
            scrollBehavior.state.heightOffset = heightOffsetLimit * collapsedFraction
        }

        // x uses easing, so the title moves sideways faster early in the collapse. y changes
        // linearly.
        val titleX = lerpEased(
            start = 0f,
            stop = collapsedTitleX,
            fraction = collapsedFraction
        ).roundToInt()
        // The stop value centres the scaled collapsed title on the icon. For example, icon height
        // 48, title height 20 and scale 1.2 give (48 − 24) / 2 = 12.
        val titleY = lerp(
            start = expandedTitleY,
            stop = (navigationIconPlaceable.height - collapsedTitlePlaceable.height * titleScale) / 2f,
            fraction = collapsedFraction
        ).roundToInt()
        // The height goes from the full expanded stack (padding, icon, title gap, title, bottom
        // padding) down to the icon-row height.
        val toolbarHeight = lerp(
            start = topPadding + expandedTitleY + expandedTitlePlaceable.height + bottomPadding,
            stop = maxToolbarHeight.toPx(),
            fraction = collapsedFraction
        ).roundToInt()

        val totalTitleY = (topPadding + titleY).roundToInt()
        val totalTitleX = (titleX + startPadding).roundToInt()

        // The layout always takes the full maxWidth. Its height follows the scroll, so the content
        // below moves up as the toolbar collapses.
        layout(constraints.maxWidth, toolbarHeight) {
            navigationIconPlaceable.placeRelative(
                startPadding.roundToInt(),
                topPadding.roundToInt()
            )
            // The expanded title fades out while collapsing, the collapsed title fades in.
            expandedTitlePlaceable.placeRelativeWithLayer(totalTitleX, totalTitleY) {
                // The two alphas trade places on quarter sine waves. At fraction 0.5 both titles
                // are at about 0.707, so neither title disappears in the middle of the transition.
                alpha = sin((1f - collapsedFraction) * PI / 2f).toFloat()
            }
            collapsedTitlePlaceable.placeRelativeWithLayer(totalTitleX, totalTitleY) {
                alpha = sin(collapsedFraction * PI / 2f).toFloat()
            }
        }
    }
}

/**
 * These ids connect each child in CustomToolbar to its lookup in measurePolicy. The collapsed Text
 * repeats COLLAPSED_TITLE, but the measure policy only sees direct children, so the lookup matches
 * the Crossfade.
 */
private object LayoutId {
    const val NAVIGATION_ICON = "navigationIcon"
    const val COLLAPSED_TITLE = "collapsedTitle"
    const val EXPANDED_TITLE = "expandedTitle"
}
