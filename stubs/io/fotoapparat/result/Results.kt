// Part of the stand-in for the Fotoapparat camera library: a taken picture and its pending
// conversions. The stand-in's pictures are ready at once; callbacks run on the main thread.
package io.fotoapparat.result

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/** An encoded (JPEG) picture and the rotation that makes it upright. */
class Photo(@JvmField val encodedImage: ByteArray, @JvmField val rotationDegrees: Int)

/** A decoded picture and the rotation that makes it upright. */
class BitmapPhoto(@JvmField val bitmap: Bitmap, @JvmField val rotationDegrees: Int)

class PendingResult<T>(private val value: T?) {

    fun await(): T? = value

    fun whenAvailable(callback: (T?) -> Unit) {
        Handler(Looper.getMainLooper()).post { callback(value) }
    }
}

class PhotoResult(private val bitmap: Bitmap, private val rotationDegrees: Int) {

    fun toBitmap(): PendingResult<BitmapPhoto> = PendingResult(BitmapPhoto(bitmap, rotationDegrees))

    fun toPendingResult(): PendingResult<Photo> {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        return PendingResult(Photo(out.toByteArray(), rotationDegrees))
    }

    fun saveToFile(file: File): PendingResult<Unit> {
        // Written at once on the calling thread here; Fotoapparat saves the file in the
        // background.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return PendingResult(Unit)
    }
}
