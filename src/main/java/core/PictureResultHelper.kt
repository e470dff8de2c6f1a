/*
 * Turns a taken photo into a bitmap and delivers it later: the private constructor means an
 * instance exists only through toBitmap, and whenAvailable forwards the decoded BitmapPhoto to
 * onPhotoTaken.
 */
package core

import app.core.PhotoTakenCallback
import io.fotoapparat.result.BitmapPhoto
import io.fotoapparat.result.PendingResult
import io.fotoapparat.result.PhotoResult

/**
 * A taken picture on its way to a bitmap: [toBitmap] starts the decoding and [whenAvailable]
 * passes the decoded photo to a [PhotoTakenCallback].
 */
class PictureResultHelper private constructor(private val pending: PendingResult<BitmapPhoto>) {

    fun whenAvailable(callback: PhotoTakenCallback) {
        pending.whenAvailable { callback.onPhotoTaken(it) }
    }

    companion object {
        @JvmStatic
        fun toBitmap(result: PhotoResult): PictureResultHelper = PictureResultHelper(result.toBitmap())
    }
}
