/*
 * Exposes Fotoapparat's lens selectors to Java callers. Each method returns a function that picks
 * the back or front lens from the positions a device offers, and the result is nullable for a
 * device without that lens.
 */
package app.core

import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.selector.back
import io.fotoapparat.selector.front

/**
 * Lens choice for document photos: the back camera, or the front one on devices without it.
 */
object CameraSelectors {

    @JvmStatic
    fun preferredLens(): Iterable<LensPosition>.() -> LensPosition? = back()

    @JvmStatic
    fun fallbackLens(): Iterable<LensPosition>.() -> LensPosition? = front()
}
