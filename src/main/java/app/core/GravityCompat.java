/*
 * Static wrappers over android.view.Gravity. getAbsoluteGravity resolves start and end flags
 * against a layout direction, and the GravityApi methods place a width-by-height box inside a
 * container or display rectangle, writing the result into the output rectangle.
 */
package app.core;

import android.graphics.Rect;
import android.view.Gravity;

public abstract class GravityCompat {

    public static int getAbsoluteGravity(int gravity, int layoutDirection) {
        return Gravity.getAbsoluteGravity(gravity, layoutDirection);
    }

    public static void applyGravity(int gravity, int width, int height, Rect container, Rect outRect, int layoutDirection) {
        // Routes through GravityApi.applyLayout, which uses the Gravity.apply overload without x
        // or y adjustments.
        GravityApi.applyLayout(gravity, width, height, container, outRect, layoutDirection);
    }

    public abstract static class GravityApi {

        public static void apply(int gravity, int width, int height, Rect container, int xAdjust, int yAdjust, Rect outRect, int layoutDirection) {
            Gravity.apply(gravity, width, height, container, xAdjust, yAdjust, outRect, layoutDirection);
        }

        public static void applyDisplay(int gravity, Rect display, Rect inOut, int layoutDirection) {
            Gravity.applyDisplay(gravity, display, inOut, layoutDirection);
        }

        public static void applyLayout(int gravity, int width, int height, Rect container, Rect outRect, int layoutDirection) {
            Gravity.apply(gravity, width, height, container, outRect, layoutDirection);
        }
    }
}
