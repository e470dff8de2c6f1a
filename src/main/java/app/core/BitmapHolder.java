/*
 * ResultHolder subtype carrying one mutable Bitmap, reachable through the public field or its
 * getter and setter.
 */
package app.core;

import android.graphics.Bitmap;

public final class BitmapHolder extends ResultHolder {

    public Bitmap bitmap;

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
