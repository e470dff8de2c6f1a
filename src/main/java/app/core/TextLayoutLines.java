/*
 * Read-only view of laid-out text. It answers queries by line (bounds, baselines, starts, ends,
 * directions), by offset (cursor and bounding boxes, word boundaries, paths for a range) and by
 * position (line or offset found). It can paint itself to a canvas either with a packed long or
 * with a PaintBrush, plus shadow, decoration and style.
 */
package app.core;

import androidx.compose.ui.text.style.ResolvedTextDirection;

import java.util.List;

public interface TextLayoutLines {
    boolean didOverflow();

    BoundsRect getBoundingBox(int i);

    BoundsRect getCursorRect(int i);

    float getFirstBaseline();

    float getHeight();

    float getHorizontalPosition(int i, boolean z);

    float getLastBaseline();

    int getLineCount();

    int getLineEnd(int i);

    int getLineEndOffset(int i, boolean z);

    int getLineForVerticalPosition(float f);

    float getLineLeft(int i);

    ResolvedTextDirection getLineDirectionAt(int i);

    float getLineBottom(int i);

    float getLineRight(int i);

    int getLineStart(int i);

    float getLineTop(int i);

    float getMaxIntrinsicWidth();

    int getOffsetForPosition(long j);

    ResolvedTextDirection getParagraphDirection(int i);

    List getParagraphs();

    PathOps getPathForRange(int i, int i2);

    float getWidth();

    long getWordBoundary(int i);

    void paint(DrawCanvas canvas, long j, ShadowSpec shadow, DecorationSpec decoration, PaintStyle style, int i);

    void paintWithBrush(DrawCanvas canvas, PaintBrush brush, float f, ShadowSpec shadow, DecorationSpec decoration, PaintStyle style, int i);
}
