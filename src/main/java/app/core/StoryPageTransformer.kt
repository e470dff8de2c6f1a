/*
 * ViewPager2 calls transformPage on each scroll step; position is 0 for the centred page and 1 or
 * -1 one page away.
 */
package app.core

import android.view.View
import androidx.viewpager2.widget.ViewPager2

/**
 * Turns the pages like the faces of a cube while they slide.
 */
class StoryPageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        if (position < -1f || position > 1f) {
            page.rotationY = 0f
            return
        }
        page.cameraDistance = page.width * 20f
        // Left pages pivot on their right edge and right pages on their left, so both turn about
        // the shared edge; position 0.5 gives 22.5 degrees.
        page.pivotX = if (position < 0f) page.width.toFloat() else 0f
        page.pivotY = page.height * 0.5f
        page.rotationY = 45f * position
    }
}
