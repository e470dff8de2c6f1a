/*
 * Declares the drawing operations a canvas scope must provide, together with the defaults they
 * fall back on. Positions and sizes are passed as single long values, as in Compose, where an
 * offset or size packs two floats into one long. Every draw call takes an alpha, a ColorFilter and
 * an int blend mode. Implementers also expose the DrawContext, the layout direction, and the size
 * and center of the area being drawn.
 */
package app.core;

import androidx.compose.ui.unit.LayoutDirection;

public interface CanvasDrawScope extends Density {
    DrawScopeDefaults DEFAULT = DrawScopeDefaults.instance;

    final class DrawScopeDefaults {
        public static final DrawScopeDefaults instance = new DrawScopeDefaults();
        /**
         * Both defaults are read once, when DrawScopeDefaults is initialized, so callers get plain
         * int constants: source-over blending and low filter quality.
         */
        public static final int defaultBlendMode = BlendMode.Companion.getSrcOver();
        public static final int defaultFilterQuality = FilterQuality.Companion.getLow();

        public final int getDefaultBlendMode() {
            return defaultBlendMode;
        }

        public final int getDefaultFilterQuality() {
            return defaultFilterQuality;
        }
    }

    void drawArc(long color, float startAngle, float sweepAngle, boolean useCenter, long topLeft, long size, float alpha, DrawStyle style, ColorFilter colorFilter, int blendMode);

    void drawBitmap(PathOps pathOps, long color, float alpha, DrawStyle style, ColorFilter colorFilter, int blendMode);

    void drawCircle(long color, long topLeft, long size, float alpha, DrawStyle style, ColorFilter colorFilter, int blendMode);

    void drawImage(ImageBitmap image, long topLeft, float alpha, DrawStyle style, ColorFilter colorFilter, int blendMode);

    void drawImageBitmap(PathOps pathOps, Brush brush, float alpha, DrawStyle style, ColorFilter colorFilter, int blendMode);

    void drawImageRect(ImageBitmap image, long srcOffset, long srcSize, long dstOffset, long dstSize, float alpha, DrawStyle style, ColorFilter colorFilter, int blendMode, int filterQuality);

    /**
     * Unlike the other methods, drawLine takes its DrawStyle before alpha, so positional callers
     * must keep that order.
     */
    void drawLine(long color, long offset, long size, long radius, DrawStyle style, float alpha, ColorFilter colorFilter, int blendMode);

    void drawOval(long color, float radius, long center, float alpha, DrawStyle style, ColorFilter colorFilter, int blendMode);

    void drawPoints(Brush brush, long start, long end, float strokeWidth, int cap, PathEffect pathEffect, float alpha, ColorFilter colorFilter, int blendMode);

    void drawRect(Brush brush, long topLeft, long size, long cornerRadius, float alpha, DrawStyle style, ColorFilter colorFilter, int blendMode);

    void drawRoundRect(Brush brush, long topLeft, long size, float alpha, DrawStyle style, ColorFilter colorFilter, int blendMode);

    DrawContext getCanvas();

    long getCenter();

    LayoutDirection getLayoutDirection();

    long getSize();
}
