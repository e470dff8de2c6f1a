/*
 * Static wrappers that forward colour, drawable and permission lookups to AndroidX ContextCompat.
 * The private constructor means the class is never instantiated.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Colours, drawables and permission checks taken from a context, the same on every API level.
 */
public final class ContextColors {

    private ContextColors() {
    }

    public static int getColor(Context context, int colorResId) {
        // ContextCompat resolves the colour against the context's theme on API levels that support
        // themed colours.
        return ContextCompat.getColor(context, colorResId);
    }

    public static Drawable getDrawable(Context context, int drawableResId) {
        // ContextCompat.getDrawable is nullable, so callers should allow for a null result.
        return ContextCompat.getDrawable(context, drawableResId);
    }

    /**
     * PackageManager.PERMISSION_GRANTED or PackageManager.PERMISSION_DENIED.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
