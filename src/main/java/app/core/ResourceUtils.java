/*
 * Gathers small static helpers that screens call with a Context or a Fragment. Colours and
 * dimensions go through ContextCompat and Resources; every dimension method ends in
 * getDimensionPixelSize, and the Fragment variants first call requireContext. Extra and parcel
 * reads forward to IntentExtrasReader. Toasts check for a null context before showing, and
 * withBorder draws a round, centre-cropped bitmap with an optional ring.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Resource values, typed extras and toasts for screens, adapters and parcelable models.
 * The extra and parcel readers return null instead of throwing, as IntentExtrasReader does.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    // Colours

    public static int getColor(Context context, int colorResId) {
        // ContextCompat resolves the colour with the context's theme where the platform supports
        // themed colours, so a themed context can give a different value from the application
        // context.
        return ContextCompat.getColor(context, colorResId);
    }

    /**
     * Uses the fragment's context, so the fragment must be attached.
     */
    public static int getColor(Fragment fragment, int colorResId) {
        // requireContext throws IllegalStateException when the fragment is detached.
        return getColor(fragment.requireContext(), colorResId);
    }

    public static ColorStateList getColorStateList(Context context, int colorResId) {
        return ContextCompat.getColorStateList(context, colorResId);
    }

    // Dimensions, all in whole pixels

    public static int getDimensionPixelSize(Context context, int dimenResId) {
        // Converts to pixels, rounding to the nearest whole pixel but keeping any nonzero size at
        // least 1 px: 1.5dp at density 2 gives 3 px, 0.2dp at density 1 gives 1 px.
        return context.getResources().getDimensionPixelSize(dimenResId);
    }

    /**
     * This and the other dimension helpers differ only in name; each returns
     * getDimensionPixelSize.
     */
    public static int getDimen(Context context, int dimenResId) {
        return getDimensionPixelSize(context, dimenResId);
    }

    public static int getDimenPx(Context context, int dimenResId) {
        return getDimensionPixelSize(context, dimenResId);
    }

    /**
     * Uses the fragment's context, so the fragment must be attached.
     */
    public static int getDimenPx(Fragment fragment, int dimenResId) {
        return getDimensionPixelSize(fragment.requireContext(), dimenResId);
    }

    public static int getDimenPxSize(Context context, int dimenResId) {
        return getDimensionPixelSize(context, dimenResId);
    }

    public static int getDimenPixels(Context context, int dimenResId) {
        return getDimensionPixelSize(context, dimenResId);
    }

    public static int getDimensionPx(Context context, int dimenResId) {
        return getDimensionPixelSize(context, dimenResId);
    }

    /**
     * Uses the fragment's context, so the fragment must be attached.
     */
    public static int getDimensionPx(Fragment fragment, int dimenResId) {
        return getDimensionPixelSize(fragment.requireContext(), dimenResId);
    }

    public static int getDimension(Context context, int dimenResId) {
        return getDimensionPixelSize(context, dimenResId);
    }

    /**
     * Dimension conversion for the bottom sheets, which size themselves from their fragment.
     */
    public static final class ColorHelper {

        private ColorHelper() {
        }

        /**
         * The dimension in whole pixels; the fragment must be attached.
         */
        public static int dimenToPx(Fragment fragment, int dimenResId) {
            // Forwards to the Fragment overload of getDimensionPx, so it throws as requireContext
            // does when the fragment is detached.
            return getDimensionPx(fragment, dimenResId);
        }
    }

    // Extras and parcels

    public static <T> T readParcelable(Parcel parcel, Class<T> cls) {
        return IntentExtrasReader.readParcelable(parcel, cls);
    }

    /**
     * The three Intent readers reach the same IntentExtrasReader.getExtra; the two Bundle readers
     * share readValue.
     */
    public static <T> T getExtra(Intent intent, String key, Class<T> cls) {
        return IntentExtrasReader.getExtra(intent, key, cls);
    }

    public static <T> T readExtra(Intent intent, String key, Class<T> cls) {
        return IntentExtrasReader.getExtra(intent, key, cls);
    }

    public static <T> T getParcelableExtra(Intent intent, String key, Class<T> cls) {
        return IntentExtrasReader.getExtra(intent, key, cls);
    }

    public static <T> T getParcelable(Bundle bundle, String key, Class<T> cls) {
        return IntentExtrasReader.readValue(bundle, key, cls);
    }

    public static <T> T getParcelableCompat(Bundle bundle, String key, Class<T> cls) {
        return IntentExtrasReader.readValue(bundle, key, cls);
    }

    /**
     * The string extra under key, or defaultValue when the intent has none (or holds null there).
     */
    public static String getStringExtraOrDefault(Intent intent, String key, String defaultValue) {
        String value = IntentExtrasReader.getExtra(intent, key, String.class);
        // Any non-null value, even an empty one, wins over defaultValue.
        return value != null ? value : defaultValue;
    }

    /**
     * The short device id the server gave this install, "" until it has one (the value
     * ImageUtils.getShortDeviceId reads).
     */
    public static String getShortDeviceId(Context context) {
        return PreferencesProvider.getPreferences(context).getString("short_device_id", "");
    }

    // Views and bitmaps

    public static void setOnClick(View view, View.OnClickListener listener) {
        // A null view is skipped, so callers can pass the result of findViewById directly.
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * A round copy of the picture, cut from its centre, with a ring of the given width and colour
     * along the edge. The result is as wide as the shorter side of the source.
     */
    public static Bitmap withBorder(Bitmap source, int borderWidth, int borderColor) {
        // Example: a 200x100 source gives size 100, and the shader is shifted 50 px left so the
        // middle square of the picture fills the circle.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        float radius = size / 2f;

        // CLAMP repeats edge pixels, which never show here because the circle lies inside the
        // shifted square.
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint picture = new Paint(Paint.ANTI_ALIAS_FLAG);
        picture.setShader(shader);
        canvas.drawCircle(radius, radius, radius, picture);

        // A zero or negative width draws no ring and leaves just the round picture.
        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(borderColor);
            // A stroke is centred on its path, so a radius reduced by half the width keeps the
            // whole ring inside the bitmap: size 100 and width 4 give radius 48, with the ring
            // from 46 to 50.
            canvas.drawCircle(radius, radius, radius - borderWidth / 2f, border);
        }
        return result;
    }

    // Toasts

    public static void showToast(Context context, int messageResId) {
        // A null context shows nothing; the String overload also skips a null message.
        if (context != null) {
            Toast.makeText(context, messageResId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, String message) {
        if (context != null && message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing when the fragment is no longer attached.
     */
    public static void showToast(Fragment fragment, int messageResId) {
        // getContext is null once the fragment is detached, and showToast ignores a null context.
        showToast(fragment.getContext(), messageResId);
    }

    public static void show(Fragment fragment, String message) {
        showToast(fragment.getContext(), message);
    }

    public static void showToastRes(Context context, int messageResId) {
        showToast(context, messageResId);
    }

    /**
     * The showMessage variants differ from showToast only in showing for Toast.LENGTH_LONG.
     */
    public static void showMessage(Context context, int messageResId) {
        if (context != null) {
            Toast.makeText(context, messageResId, Toast.LENGTH_LONG).show();
        }
    }

    public static void showMessageToast(Context context, String message) {
        if (context != null && message != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
