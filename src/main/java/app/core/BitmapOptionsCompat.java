package app.core;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;

public abstract class BitmapOptionsCompat {

    public static void setColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        // Writes the preferred color-space field directly, which exists only on API 26 and later.
        options.inPreferredColorSpace = colorSpace;
    }
}
