/*
 * Implements DrawingCanvas by forwarding each call to a wrapped android.graphics.Canvas,
 * converting the interface's types along the way. Packed Long offsets and sizes are unpacked into
 * coordinates, each Paint2 becomes its native paint, and integer clip operations become Region.Op
 * values. The target canvas is a mutable field, so one instance can draw into different canvases
 * over time. Outline clipping and drawing are handed to DrawingCanvasDefaults together with this
 * instance. Path operations accept only AndroidPathWrapper instances.
 */
package app.core

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.Region

internal class AndroidCanvas : DrawingCanvas {
    /**
     * Internal and writable so the owner can swap the target; every method below draws into
     * whatever canvas is set at the time of the call.
     */
    internal var canvas: Canvas = CanvasFactory.create()

    /**
     * Scratch rectangles reused by every drawImageRect call instead of allocating two Rect objects
     * per draw; each call overwrites their contents.
     */
    private val srcRect = Rect()
    private val dstRect = Rect()

    override fun save() {
        canvas.save()
    }

    override fun restore() {
        canvas.restore()
    }

    /**
     * Saves an offscreen layer over the given bounds with ALL_SAVE_FLAG; like save, it must be
     * balanced by a later restore.
     */
    override fun saveLayer(bounds: RectBounds, paint: Paint2) {
        canvas.saveLayer(
            bounds.left(),
            bounds.top(),
            bounds.right(),
            bounds.bottom(),
            paint.nativePaint(),
            Canvas.ALL_SAVE_FLAG
        )
    }

    override fun translate(dx: Float, dy: Float) {
        canvas.translate(dx, dy)
    }

    override fun scale(sx: Float, sy: Float) {
        canvas.scale(sx, sy)
    }

    override fun rotate(degrees: Float) {
        canvas.rotate(degrees)
    }

    /**
     * Identity matrices are skipped, so nothing is allocated or concatenated when there is nothing
     * to apply; otherwise a new Matrix is filled from the float array on each call.
     */
    override fun concat(matrix: FloatArray) {
        if (!MatrixChecks.isIdentity(matrix)) {
            val channelMatrix = Matrix()
            MatrixAdapters.setFrom(channelMatrix, matrix)

            canvas.concat(channelMatrix)
        }
    }

    override fun clipRect(left: Float, top: Float, right: Float, bottom: Float, clipOp: Int) {
        canvas.clipRect(left, top, right, bottom, clipOp.toRegionOp())
    }

    override fun clipPath(path: PathOps, clipOp: Int) {
        // Only paths backed by an android.graphics.Path can be clipped; any other PathOps
        // implementation fails with UnsupportedOperationException rather than being converted.
        if (path is AndroidPathWrapper) {
            canvas.clipPath(path.nativePath(), clipOp.toRegionOp())
        } else {
            throw UnsupportedOperationException("Unable to obtain android.graphics.Path")
        }
    }

    override fun clipOutline(outline: RectBounds, clipOp: Int) {
        DrawingCanvasDefaults.clipOutline(this, outline, clipOp)
    }

    /**
     * Each Long packs an x and y pair, which PackedOffset unpacks into the two float coordinates
     * for each endpoint.
     */
    override fun drawLine(from: Long, to: Long, paint: Paint2) {
        canvas.drawLine(PackedOffset.x(from), PackedOffset.y(from), PackedOffset.x(to), PackedOffset.y(to), paint.nativePaint())
    }

    override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint2) {
        canvas.drawRect(left, top, right, bottom, paint.nativePaint())
    }

    override fun drawRoundRect(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        radiusX: Float,
        radiusY: Float,
        paint: Paint2
    ) {
        canvas.drawRoundRect(left, top, right, bottom, radiusX, radiusY, paint.nativePaint())
    }

    override fun drawOutline(outline: RectBounds, paint: Paint2) {
        DrawingCanvasDefaults.drawOutline(this, outline, paint)
    }

    override fun drawPath(path: PathOps, paint: Paint2) {
        // Same rule as clipPath: a non-Android path is rejected, not converted.
        if (path is AndroidPathWrapper) {
            canvas.drawPath(path.nativePath(), paint.nativePaint())
        } else {
            throw UnsupportedOperationException("Unable to obtain android.graphics.Path")
        }
    }

    override fun drawCircle(center: Long, radius: Float, paint: Paint2) {
        canvas.drawCircle(PackedOffset.x(center), PackedOffset.y(center), radius, paint.nativePaint())
    }

    override fun enableZ() {
        CanvasZHelper.setZEnabled(canvas, true)
    }

    override fun disableZ() {
        CanvasZHelper.setZEnabled(canvas, false)
    }

    override fun drawArc(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        startAngle: Float,
        sweepAngle: Float,
        useCenter: Boolean,
        paint: Paint2
    ) {
        canvas.drawArc(left, top, right, bottom, startAngle, sweepAngle, useCenter, paint.nativePaint())
    }

    override fun drawImage(image: BitmapImage, offset: Long, paint: Paint2) {
        canvas.drawBitmap(BitmapAdapters.toAndroidBitmap(image), PackedOffset.x(offset), PackedOffset.y(offset), paint.nativePaint())
    }

    override fun drawImageRect(
        image: BitmapImage,
        srcOffset: Long,
        srcSize: Long,
        dstOffset: Long,
        dstSize: Long,
        paint: Paint2
    ) {
        // Both rectangles are built from an integer offset plus a size; a source offset of (10,
        // 20) with size (30, 40) gives left 10, top 20, right 40, bottom 60.
        canvas.drawBitmap(
            BitmapAdapters.toAndroidBitmap(image),
            srcRect.apply {
                left = PackedIntOffset.x(srcOffset)
                top = PackedIntOffset.y(srcOffset)
                right = PackedIntOffset.x(srcOffset) + PackedIntSize.width(srcSize)
                bottom = PackedIntOffset.y(srcOffset) + PackedIntSize.height(srcSize)
            },
            dstRect.apply {
                left = PackedIntOffset.x(dstOffset)
                top = PackedIntOffset.y(dstOffset)
                right = PackedIntOffset.x(dstOffset) + PackedIntSize.width(dstSize)
                bottom = PackedIntOffset.y(dstOffset) + PackedIntSize.height(dstSize)
            },
            paint.nativePaint()
        )
    }

    /**
     * Only the difference clip op maps to Region.Op.DIFFERENCE; every other value, including
     * unknown ones, clips by intersection.
     */
    private fun Int.toRegionOp(): Region.Op =
        if (ClipOps.isSame(this, ClipOps.Companion.difference())) Region.Op.DIFFERENCE else Region.Op.INTERSECT
}
