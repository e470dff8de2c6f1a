/*
 * Paints the paragraphs of a MultiParagraph onto a canvas, one below the other, by translating the
 * canvas down by each paragraph's height after painting it. With one paragraph or a SolidColor
 * brush, each paragraph gets the brush as it is. A ShaderBrush is instead turned into one shader
 * sized to the whole text and shared by the paragraphs, and its local matrix is moved so the
 * gradient carries on across paragraph boundaries. The canvas is saved first and restored last, so
 * the caller's transform is left as it was.
 */
package app.core

import android.graphics.Matrix
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawStyle
import androidx.compose.ui.text.MultiParagraph
import androidx.compose.ui.text.style.TextDecoration

fun MultiParagraph.drawMultiParagraph(
    canvas: Canvas,
    brush: Brush,
    alpha: Float,
    shadow: Shadow?,
    textDecoration: TextDecoration?,
    drawStyle: DrawStyle?,
    blendMode: BlendMode
) {
    // Pairs with the restore at the end, which undoes every per-paragraph translation made below.
    canvas.save()
    if (paragraphInfoList.size <= 1) {
        drawParagraphs(canvas, brush, alpha, shadow, textDecoration, drawStyle, blendMode)
    } else {
        val isSolidColorBrush = brush is SolidColor
        if (isSolidColorBrush) {
            drawParagraphs(canvas, brush, alpha, shadow, textDecoration, drawStyle, blendMode)
        } else {
            if (brush is ShaderBrush) {
                // the shader spans all paragraphs: summed height, widest width
                var height = 0f
                var width = 0f
                paragraphInfoList.forEach { paragraphInfo ->
                    height += paragraphInfo.paragraph.height
                    width = maxOf(width, paragraphInfo.paragraph.width)
                }
                // Example: widths 200 and 300 with heights 40 and 60 give a single 300 by 100
                // shader.
                val shader = brush.createShader(Size(width, height))
                val localMatrix = Matrix()
                // Starts from the shader's existing local matrix, so the shifts below are added to
                // it rather than replacing it.
                shader.getLocalMatrix(localMatrix)
                paragraphInfoList.forEach { paragraphInfo ->
                    paragraphInfo.paragraph.paint(
                        canvas,
                        ShaderBrush(shader),
                        alpha,
                        shadow,
                        textDecoration,
                        drawStyle,
                        blendMode
                    )
                    canvas.translate(0f, paragraphInfo.paragraph.height)
                    // shift the shader back so the gradient continues across paragraphs
                    localMatrix.postTranslate(0f, -paragraphInfo.paragraph.height)
                    // Reapplied after each paragraph; with heights 40 then 60, the second
                    // paragraph is drawn 40 lower while the shader moves 40 up, so it shows
                    // gradient rows 40 to 100.
                    shader.setLocalMatrix(localMatrix)
                }
            }
        }
    }
    canvas.restore()
}

/**
 * Gives each paragraph the same brush and steps the canvas down by that paragraph's height,
 * relying on the caller's save and restore.
 */
private fun MultiParagraph.drawParagraphs(
    canvas: Canvas,
    brush: Brush,
    alpha: Float,
    shadow: Shadow?,
    textDecoration: TextDecoration?,
    drawStyle: DrawStyle?,
    blendMode: BlendMode
) {
    paragraphInfoList.forEach { paragraphInfo ->
        paragraphInfo.paragraph.paint(
            canvas,
            brush,
            alpha,
            shadow,
            textDecoration,
            drawStyle,
            blendMode
        )
        canvas.translate(0f, paragraphInfo.paragraph.height)
    }
}
