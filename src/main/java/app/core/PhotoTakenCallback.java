/*
 * Single-method callback, so Java and Kotlin callers can pass a lambda.
 */
package app.core;

import io.fotoapparat.result.BitmapPhoto;

/**
 * Receives a taken photo once it is decoded; the photo is null when the camera gave none.
 */
public interface PhotoTakenCallback {
    void onPhotoTaken(BitmapPhoto photo);
}
