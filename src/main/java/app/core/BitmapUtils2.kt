/*
 * Creates bitmaps from the app's own config and color space types, and reads a bitmap's color
 * space back as a Compose color space.
 */
package app.core

import android.graphics.Bitmap

internal object BitmapUtils2 {
    @JvmStatic
    fun createBitmap2(
        width: Int,
        height: Int,
        bitmapConfig: Int,
        hasAlpha: Boolean,
        colorSpace: GraphicsColorSpace
    ): Bitmap {
        // Passes null for DisplayMetrics; the integer config and the color space are first
        // converted through their adapters.
        return Bitmap.createBitmap(
            null,
            width,
            height,
            BitmapAdapters.toBitmapConfig(bitmapConfig),
            hasAlpha,
            ColorSpaceAdapters.toAndroidColorSpace(colorSpace)
        )
    }

    /**
     * A bitmap with no color space gets a fixed default from the Compose color space library
     * instead of null.
     */
    @JvmStatic
    fun Bitmap.colorSpaceOf(): GraphicsColorSpace = colorSpace?.let { ColorSpaceAdapters.toComposeColorSpace(it) }
        ?: androidx.compose.ui.graphics.colorspace.d.a.w()
}
