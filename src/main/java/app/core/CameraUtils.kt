/*
 * Wraps legacy android.hardware.Camera calls behind four static entry points, each forwarding to a
 * private helper in this object. The helpers read current camera parameters, bind a preview
 * texture or take a picture synchronously, and keep no state between calls.
 */
package app.core

import android.hardware.Camera
import android.view.Surface

import io.fotoapparat.result.Photo

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

object CameraQuirksLegacy {

    @JvmStatic
    fun isZoomActive(deviceParameters: CameraCapabilities): Boolean {
        return CameraQuirksLegacy.hasZoomOrFocus(deviceParameters)
    }

    @JvmStatic
    fun getAdjustedPreviewSize(
        camera: Camera,
        strategy: PreviewOrientation
    ): Resolution {
        return CameraQuirksLegacy.computePreviewSize(camera, strategy)
    }

    @JvmStatic
    fun createPreviewSurface(camera: Camera, strategy: PreviewTarget): Surface {
        return CameraQuirksLegacy.setPreviewTextureSurface(camera, strategy)
    }

    @JvmStatic
    fun takePhoto(camera: Camera, photoRotation: Int): Photo {
        return CameraQuirksLegacy.capturePhoto(camera, photoRotation)
    }

    /**
     * True when either limit is positive, e.g. maxZoom 0 with maxFocusAreas 1 still returns true.
     */
    private fun hasZoomOrFocus(deviceParameters: CameraCapabilities): Boolean {
        return deviceParameters.maxZoom > 0 || deviceParameters.maxFocusAreas > 0
    }

    private fun computePreviewSize(camera: Camera, strategy: PreviewOrientation): Resolution {
        val previewSize = camera.parameters.previewSize
        val size = Resolution(previewSize.width, previewSize.height)

        // The size comes from the camera's current parameters; Portrait returns it flipped,
        // Landscape unchanged.
        return when (strategy) {
            is PreviewOrientation.Landscape -> size
            is PreviewOrientation.Portrait -> size.flipped()
        }
    }

    @Suppress("DEPRECATION")
    private fun setPreviewTextureSurface(camera: Camera, strategy: PreviewTarget): Surface {
        return when (strategy) {
            is PreviewTarget.Texture -> {
                val texture = strategy.surfaceTexture
                // The camera is bound to the texture before the Surface wrapping that same texture
                // is returned.
                camera.setPreviewTexture(texture)
                Surface(texture)
            }
        }
    }

    private fun capturePhoto(camera: Camera, photoRotation: Int): Photo {
        val wait = CountDownLatch(1)

        val photoReference = AtomicReference<Photo>()

        // Only the final picture callback is supplied; the shutter, raw and postview callbacks are
        // null.
        camera.takePicture(null, null, null, Camera.PictureCallback { data, camera ->
            photoReference.set(Photo(data, photoRotation))
            wait.countDown()
        })

        // Blocks the calling thread until the callback has stored the photo; the AtomicReference
        // hands it from the callback's thread to this one.
        wait.await()

        return photoReference.get()
    }
}
