// Part of the stand-in for the Fotoapparat camera library: the view that shows the camera preview
// (here an empty frame).
package io.fotoapparat.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import io.fotoapparat.parameter.ScaleType

open class CameraView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var previewScaleType: ScaleType = ScaleType.CenterCrop

    fun setScaleType(scaleType: ScaleType) {
        previewScaleType = scaleType
    }
}
