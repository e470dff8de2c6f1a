package app.core;

import android.graphics.Rect;
import android.view.Gravity;

/**
 * Static pass-throughs to android.view.Gravity.
 */
public abstract class GravityCompat {

    public static int getAbsoluteGravity(int i, int i2) {
        return Gravity.getAbsoluteGravity(i, i2);
    }

    public static void applyGravity(int i, int i2, int i3, Rect rect, Rect rect2, int i4) {
        // Uses the Gravity.apply overload whose last argument is the layout direction, so start
        // and end gravities resolve against it.
        GravityApi.applyLayout(i, i2, i3, rect, rect2, i4);
    }

    public abstract static class GravityApi {

        public static void apply(int i, int i2, int i3, Rect rect, int i4, int i5, Rect rect2, int i6) {
            Gravity.apply(i, i2, i3, rect, i4, i5, rect2, i6);
        }

        public static void applyDisplay(int i, Rect rect, Rect rect2, int i2) {
            Gravity.applyDisplay(i, rect, rect2, i2);
        }

        public static void applyLayout(int i, int i2, int i3, Rect rect, Rect rect2, int i4) {
            Gravity.apply(i, i2, i3, rect, rect2, i4);
        }
    }
}
