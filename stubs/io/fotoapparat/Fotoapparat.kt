// A stand-in for the Fotoapparat camera library (no registry serves it): it opens no camera; each
// takePicture hands back a plain white picture the size of the preview view (or 1280x960).
package io.fotoapparat

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.view.CameraView
import io.fotoapparat.view.FocusView

class Fotoapparat internal constructor(
    private val context: Context,
    private val view: CameraView?,
    private val lensPosition: LensPosition?
) {
    var started = false
        private set

    fun start() {
        started = true
    }

    fun stop() {
        started = false
    }

    /** A white frame; the size follows the preview view once it has been laid out. */
    fun takePicture(): PhotoResult {
        val w = view?.width?.takeIf { it > 10 } ?: 1280
        val h = view?.height?.takeIf { it > 10 } ?: 960
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        return PhotoResult(bitmap, 0)
    }

    companion object {
        @JvmStatic
        fun with(context: Context): FotoapparatBuilder = FotoapparatBuilder(context)
    }
}

class FotoapparatBuilder internal constructor(private val context: Context) {
    private var view: CameraView? = null
    private var lensSelector: (Iterable<LensPosition>.() -> LensPosition?)? = null

    fun into(view: CameraView): FotoapparatBuilder = apply { this.view = view }

    /**
     * Ignored here; Fotoapparat uses the focus view for tap-to-focus.
     */
    fun focusView(focusView: FocusView): FotoapparatBuilder = this

    fun previewScaleType(scaleType: ScaleType): FotoapparatBuilder = apply { view?.setScaleType(scaleType) }

    fun lensPosition(selector: Iterable<LensPosition>.() -> LensPosition?): FotoapparatBuilder =
        apply { lensSelector = selector }

    /**
     * The selector sees only Back and Front here, not the device's cameras as in Fotoapparat, so
     * external() finds none.
     */
    fun build(): Fotoapparat = Fotoapparat(
        context, view, lensSelector?.invoke(listOf(LensPosition.Back, LensPosition.Front))
    )
}
