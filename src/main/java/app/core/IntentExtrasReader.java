/*
 * Reads intent extras, bundle values and parcel entries untyped and keeps each value only when it
 * is an instance of the requested class, so one path serves every platform level. An intent reader
 * first gets the extras with cls's class loader set, then goes through the same bundle reader;
 * list readers also drop items of other classes. The resource and toast methods only forward to
 * the context's resources, ContextCompat, HtmlCompat or ResourceUtils.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import java.util.ArrayList;

/**
 * Reads typed values from intents, bundles and parcels on every API level, and holds the small
 * resource and toast shortcuts the screens use next to them.
 * <p>
 * Every reader returns null when the container is null, the key is missing, or the stored value
 * is not of the requested class; none of them throws for such input.
 */
public final class IntentExtrasReader {

    private IntentExtrasReader() {
    }

    // Bundles

    /**
     * The value stored under key when it is an instance of cls, otherwise null. A value that cannot
     * be unparcelled also gives null.
     */
    public static <T> T readValue(Bundle bundle, String key, Class<T> cls) {
        // A null cls passes a null loader, but the private overload returns null before using it.
        return readValue(bundle, key, cls, cls == null ? null : cls.getClassLoader());
    }

    /** Like readValue, with the bundle unparcelling the classes that its value holds with loader. */
    private static <T> T readValue(Bundle bundle, String key, Class<T> cls, ClassLoader loader) {
        if (bundle == null || key == null || cls == null) {
            return null;
        }
        Object value;
        try {
            // The loader is set on the caller's own bundle so that get can find cls's classes
            // while unparcelling; it stays set after the call.
            bundle.setClassLoader(loader);
            // A failure while reading the stored data, such as an unknown class, is caught below
            // and gives null.
            value = bundle.get(key);
        } catch (RuntimeException e) {
            return null;
        }
        // For example, an Integer stored under key, read with cls String, gives null rather than a
        // cast error.
        return cls.isInstance(value) ? cls.cast(value) : null;
    }

    /**
     * This reader and the four bundle readers after it all call readValue, so Parcelable and
     * Serializable values are read the same way.
     */
    public static <T> T getParcelable(Bundle bundle, String key, Class<T> cls) {
        return readValue(bundle, key, cls);
    }

    public static <T> T getParcelableCompat(Bundle bundle, String key, Class<T> cls) {
        return readValue(bundle, key, cls);
    }

    public static <T> T getParcelableNullable(Bundle bundle, String key, Class<T> cls) {
        return readValue(bundle, key, cls);
    }

    public static <T> T getSerializable(Bundle bundle, String key, Class<T> cls) {
        return readValue(bundle, key, cls);
    }

    public static <T> T getSerializableCompat(Bundle bundle, String key, Class<T> cls) {
        return readValue(bundle, key, cls);
    }

    /**
     * The list stored under key. Items that are not of class cls are left out; null when there is
     * no list under key.
     */
    public static <T> ArrayList<T> getParcelableArrayList(Bundle bundle, String key, Class<T> cls) {
        // The value is read as a raw ArrayList with cls's loader; a value of any other type under
        // key also gives null.
        ArrayList<?> list = cls == null ? null : readValue(bundle, key, ArrayList.class, cls.getClassLoader());
        if (list == null) {
            return null;
        }
        ArrayList<T> result = new ArrayList<>(list.size());
        for (Object item : list) {
            // For example, the stored list ["A", 3, null] read with cls String gives ["A"],
            // because isInstance is false for 3 and for null.
            if (cls.isInstance(item)) {
                result.add(cls.cast(item));
            }
        }
        return result;
    }

    // Intents

    private static Bundle extras(Intent intent, Class<?> cls) {
        if (intent == null) {
            return null;
        }
        if (cls != null) {
            intent.setExtrasClassLoader(cls.getClassLoader());
        }
        try {
            // A failure while getting the extras gives null, and every intent reader then returns
            // null.
            return intent.getExtras();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> T getExtra(Intent intent, String key, Class<T> cls) {
        // A null intent gives null extras and therefore a null result.
        return readValue(extras(intent, cls), key, cls);
    }

    /**
     * This reader and every intent reader after it, up to getSerializableExtraCompat, call
     * getExtra and behave the same.
     */
    public static <T> T getParcelable(Intent intent, String key, Class<T> cls) {
        return getExtra(intent, key, cls);
    }

    public static <T> T getParcelableCompat(Intent intent, String key, Class<T> cls) {
        return getExtra(intent, key, cls);
    }

    public static <T> T getParcelableExtra(Intent intent, String key, Class<T> cls) {
        return getExtra(intent, key, cls);
    }

    public static <T> T getParcelableExtraCompat(Intent intent, String key, Class<T> cls) {
        return getExtra(intent, key, cls);
    }

    public static <T> T getMessageExtraNullable(Intent intent, String key, Class<T> cls) {
        return getExtra(intent, key, cls);
    }

    public static <T> T getSerializable(Intent intent, String key, Class<T> cls) {
        return getExtra(intent, key, cls);
    }

    public static <T> T getSerializableExtra(Intent intent, String key, Class<T> cls) {
        return getExtra(intent, key, cls);
    }

    public static <T> T getSerializableExtraCompat(Intent intent, String key, Class<T> cls) {
        return getExtra(intent, key, cls);
    }

    public static <T> ArrayList<T> getParcelableArrayList(Intent intent, String key, Class<T> cls) {
        // Gets the extras with cls's loader, then filters the items as the bundle version does.
        return getParcelableArrayList(extras(intent, cls), key, cls);
    }

    // Parcels

    /**
     * Reads a value written with Parcel.writeParcelable (or writeValue); null for a null entry or a
     * value of another class.
     */
    @SuppressWarnings("deprecation")
    public static <T> T readParcelable(Parcel parcel, Class<T> cls) {
        if (parcel == null || cls == null) {
            return null;
        }
        // Reads from the parcel's current position and moves past the entry, so calls must follow
        // the order the values were written in; an entry of another class is still consumed.
        Parcelable value = parcel.readParcelable(cls.getClassLoader());
        return cls.isInstance(value) ? cls.cast(value) : null;
    }

    // Resources

    public static int dimen(Context context, int dimenResId) {
        // Converts the dimension to pixels rounded to a whole number, and a nonzero size gives at
        // least one pixel; for example, 0.3 px becomes 1.
        return context.getResources().getDimensionPixelSize(dimenResId);
    }

    /**
     * Returns the same rounded pixel size as dimen.
     */
    public static int getDimension(Context context, int dimenResId) {
        return dimen(context, dimenResId);
    }

    public static int getDimensionPixelSize(Context context, int dimenResId) {
        return dimen(context, dimenResId);
    }

    public static int resolveColor(Context context, int colorResId) {
        // Resolves the color with the context's theme where the platform supports themed colors.
        return ContextCompat.getColor(context, colorResId);
    }

    /**
     * Server texts may carry simple HTML (bold, line breaks, links); plain text comes back as it
     * is. Null gives an empty text.
     */
    public static CharSequence formatText(String text) {
        if (text == null) {
            return "";
        }
        // Legacy mode separates block elements, such as paragraphs, with two line breaks.
        return HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    // Toasts

    public static void showMessage(Context context, String message) {
        ResourceUtils.showMessageToast(context, message);
    }

    public static void showMessage(Context context, int messageResId) {
        ResourceUtils.showMessage(context, messageResId);
    }

    /**
     * Forwards to the same call as showMessage(Context, int), as showLongToast(Context, int) does.
     */
    public static void showErrorToast(Context context, int messageResId) {
        ResourceUtils.showMessage(context, messageResId);
    }

    public static void showToast(Context context, int messageResId) {
        ResourceUtils.showToast(context, messageResId);
    }

    public static void showShortToast(Context context, int messageResId) {
        ResourceUtils.showToast(context, messageResId);
    }

    /**
     * Forwards to the same call as showMessage(Context, String).
     */
    public static void showLongToast(Context context, String message) {
        ResourceUtils.showMessageToast(context, message);
    }

    public static void showLongToast(Context context, int messageResId) {
        ResourceUtils.showMessage(context, messageResId);
    }

}
