/*
 * Shrinks photos for display or upload by decoding them with a power-of-two sample size from
 * scaleRatio. File photos go through decodeFileScaled, which reads the EXIF rotation, measures the
 * sides as they will stand upright and rotates the decoded bitmap. encode turns that bitmap into
 * Base64 text, and scalePath writes it back as a JPEG file. Each decoded bitmap is recycled once
 * it has been encoded or written.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Scaling of photos before they are shown or sent. Photos are decoded with a power-of-two sample
 * size, so a scaled photo is at most the given size and at least half of it on its longer side.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * The power-of-two factor that brings a width x height picture within maxWidth x maxHeight;
     * 1 when it already fits. E.g. 4000 x 3000 within 1080 x 1920 gives 4.
     */
    public static int scaleRatio(int maxHeight, int maxWidth, int width, int height) {
        int ratio = 1;
        // A zero or negative limit means no limit, so the picture is decoded at full size.
        if (maxHeight <= 0 || maxWidth <= 0) {
            return ratio;
        }
        // When the size could not be read, BitmapFactory reports width and height as -1, so the
        // loop stops at 1 and the real decode then returns null.
        while (width / ratio > maxWidth || height / ratio > maxHeight) {
            ratio *= 2;
        }
        return ratio;
    }

    /**
     * The encoded picture decoded within maxWidth x maxHeight; null when the bytes are no picture.
     */
    public static Bitmap decodeScaled(byte[] data, int maxHeight, int maxWidth) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Bounds only: no pixels are allocated, and just outWidth and outHeight are filled in.
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scaleRatio(maxHeight, maxWidth, bounds.outWidth, bounds.outHeight);
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * The photo file decoded within maxWidth x maxHeight and turned upright by its EXIF
     * orientation; null when the file is no picture.
     */
    private static Bitmap decodeFileScaled(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int degrees = rotationDegrees(path);
        // A photo turned by 90 or 270 degrees swaps its sides once upright.
        boolean sideways = degrees == 90 || degrees == 270;
        // For example, a 4000 x 3000 photo with orientation 90 is measured as 3000 x 4000, the
        // shape it has once upright, so the limits apply to the picture as it is shown.
        int width = sideways ? bounds.outHeight : bounds.outWidth;
        int height = sideways ? bounds.outWidth : bounds.outHeight;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scaleRatio(maxHeight, maxWidth, width, height);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can hand back its own input, and recycling that would return a dead bitmap,
        // so only a distinct original is freed.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * The photo file scaled within maxWidth x maxHeight and encoded as Base64 text (WebP when lossy
     * is set, JPEG otherwise, see TextHelper.compressBitmap); null when the file is no picture.
     */
    public static String encode(String path, int maxWidth, int maxHeight, boolean lossy) {
        Bitmap bitmap = decodeFileScaled(path, maxWidth, maxHeight);
        if (bitmap == null) {
            return null;
        }
        String encoded = TextHelper.encodeBitmapToBase64(bitmap, lossy);
        // The Base64 text holds its own copy of the data, so the bitmap can be freed here.
        bitmap.recycle();
        return encoded;
    }

    /**
     * Writes the photo file scaled within maxWidth x maxHeight as a JPEG next to it, named with a
     * "_scaled" suffix, and returns that path. With replace set that file then takes the place of the
     * photo file itself. The original path comes back when the photo cannot be read or written.
     */
    public static String scalePath(String path, int maxWidth, int maxHeight, boolean replace) {
        if (path == null) {
            return null;
        }
        Bitmap bitmap = decodeFileScaled(path, maxWidth, maxHeight);
        if (bitmap == null) {
            return path;
        }
        File target = scaledFile(new File(path));
        boolean written;
        // JPEG at quality 90. The decoded bitmap is already upright, so the new file is written in
        // its shown orientation.
        try (OutputStream out = new FileOutputStream(target)) {
            written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Logger.error("BitmapUtils", "Cannot write " + target, e);
            target.delete();
            return path;
        } finally {
            // Freed on every path, including a failed write, since only the file is used from here
            // on.
            bitmap.recycle();
        }
        if (!written) {
            target.delete();
            return path;
        }
        // Replacing renames the scaled file onto the photo's path. If that fails, the scaled copy
        // is removed and the untouched photo path is returned.
        if (replace) {
            File source = new File(path);
            if (!target.renameTo(source)) {
                target.delete();
                return path;
            }
            return source.getAbsolutePath();
        }
        return target.getAbsolutePath();
    }

    private static File scaledFile(File source) {
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        // For example, IMG_1.jpg gives IMG_1_scaled.jpg and photo gives photo_scaled. A name
        // starting with a dot, such as .nomedia (dot at 0), gives .nomedia_scaled.
        String scaled = dot > 0 ? name.substring(0, dot) + "_scaled" + name.substring(dot) : name + "_scaled";
        return new File(source.getParentFile(), scaled);
    }

    private static int rotationDegrees(String path) {
        try {
            // An unreadable file or a missing tag counts as 0, so the photo is used as stored.
            return new ExifInterface(path).getRotationDegrees();
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
