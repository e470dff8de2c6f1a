/*
 * Maps a rectangle from a descendant view's own coordinates into an ancestor ViewGroup's
 * coordinates, applying each view's position, each intermediate parent's scroll and any
 * non-identity view matrix. offsetDescendantRect builds the combined transform through
 * prependViewTransform in a per-thread Matrix, maps it through a per-thread RectF, and rounds the
 * result back into the given Rect.
 */
package app.core;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public abstract class ViewRectUtils {
    /**
     * One Matrix per thread, created on first use and reused afterwards, so threads never share
     * it.
     */
    public static final ThreadLocal matrixCache = new ThreadLocal();

    /**
     * The per-thread RectF needs no reset because set overwrites all four edges.
     */
    public static final ThreadLocal rectFCache = new ThreadLocal();

    /**
     * For a 50 by 30 view at left 10 and top 20 in an unscrolled, untransformed parent, out
     * becomes (10, 20, 60, 50).
     */
    public static void getDescendantRect(ViewGroup parent, View descendant, Rect out) {
        out.set(0, 0, descendant.getWidth(), descendant.getHeight());
        offsetDescendantRect(parent, descendant, out);
    }

    public static void offsetDescendantRect(ViewGroup parent, View child, Rect rect) {
        Matrix matrix = (Matrix) matrixCache.get();
        if (matrix == null) {
            matrix = new Matrix();
            matrixCache.set(matrix);
        } else {
            // A reused matrix still holds the previous transform and must return to identity
            // before new factors are prepended.
            matrix.reset();
        }
        prependViewTransform(parent, child, matrix);
        RectF rectF = (RectF) rectFCache.get();
        if (rectF == null) {
            rectF = new RectF();
            rectFCache.set(rectF);
        }
        rectF.set(rect);
        matrix.mapRect(rectF);
        // Adding 0.5 and then truncating rounds non-negative edges to the nearest integer, so 10.6
        // becomes 11. Negative edges truncate toward zero, so -0.7 gives 0.
        rect.set((int) (rectF.left + 0.5f), (int) (rectF.top + 0.5f), (int) (rectF.right + 0.5f), (int) (rectF.bottom + 0.5f));
    }

    public static void prependViewTransform(ViewParent ancestor, View view, Matrix matrix) {
        ViewParent parent = view.getParent();
        // Recursion stops at the ancestor or at a parent that is not a View. Outer factors are
        // prepended first, so each deeper view's factors end up closest to the mapped point.
        if ((parent instanceof View) && parent != ancestor) {
            View parentView = (View) parent;
            prependViewTransform(ancestor, parentView, matrix);
            // A parent scrolled down by 100 moves a child at top 150 to 50.
            matrix.preTranslate(-parentView.getScrollX(), -parentView.getScrollY());
        }
        matrix.preTranslate(view.getLeft(), view.getTop());
        if (!view.getMatrix().isIdentity()) {
            matrix.preConcat(view.getMatrix());
        }
    }
}
