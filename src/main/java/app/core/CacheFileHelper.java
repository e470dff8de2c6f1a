/*
 * Keeps one process-wide helper over the photos folder in the cache directory, made from the
 * application context. Writers store PNGs through saveBitmap, which writes a temporary file and
 * renames it. Readers list a fine's photos by decree prefix in numeric order and skip unfinished
 * temporary files. loadBitmap turns a Base64 photo into a size-limited bitmap for saving, and
 * clear empties the folder and forgets the tapped picture.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.fenromex.R;

/**
 * The fine photos kept on the device, in one folder of the app's cache. A photo file is named
 * after the fine's decree number and its place among that fine's photos ("decree_0",
 * "decree_1", ...; the format is R.string.LocalLoadPhotoOrderFormat) and holds PNG data. A copy
 * renamed with a ".png" ending for sharing still counts as the same fine's photo.
 */
public class CacheFileHelper {

    private static final String FOLDER = "fines_photos";
    private static final String TEMP = ".tmp";

    /**
     * volatile, so that the double-checked locking in getInstance never hands out a half-built
     * helper.
     */
    private static volatile CacheFileHelper instance;

    private final Context context;
    private final File folder;

    /**
     * The picture the user tapped last, so the photo screen can show it while the files load.
     */
    public Drawable currentDrawable;

    private CacheFileHelper(Context context) {
        // The application context is held, so the singleton does not keep an activity alive. The
        // context passed to the first call is the one used; later ones are ignored.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.folder = new File(this.context.getCacheDir(), FOLDER);
    }

    public static CacheFileHelper getInstance(Context context) {
        CacheFileHelper helper = instance;
        if (helper == null) {
            synchronized (CacheFileHelper.class) {
                helper = instance;
                if (helper == null) {
                    helper = new CacheFileHelper(context);
                    instance = helper;
                }
            }
        }
        return helper;
    }

    private File folder() {
        // Created on first use. The field itself never changes, so methods that run after folder()
        // can use it directly.
        if (!folder.exists()) {
            //noinspection ResultOfMethodCallIgnored
            folder.mkdirs();
        }
        return folder;
    }

    // Reading

    /**
     * File names of the fine's photos in their order, empty when there are none (or no decree
     * number).
     */
    public String[] getPhotoNames(String decreeId) {
        if (TextUtils.isEmpty(decreeId)) {
            return new String[0];
        }
        final String prefix = decreeId + "_";
        // The temporary ending is excluded, so a photo still being written by saveBitmap is not
        // listed.
        String[] names = folder().list((dir, name) -> name.startsWith(prefix) && !name.endsWith(TEMP));
        // list gives null when the folder cannot be read.
        if (names == null) {
            return new String[0];
        }
        Arrays.sort(names, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Sorted by place number, not by text: A_1.png, A_2 and A_10 come out in that
                // order, while plain text order would put A_10 before A_2. Equal numbers fall back
                // to comparing the names.
                int byIndex = Integer.compare(photoIndex(a, prefix), photoIndex(b, prefix));
                return byIndex != 0 ? byIndex : a.compareTo(b);
            }
        });
        return names;
    }

    public String[] getFileNames(String decreeId) {
        return getPhotoNames(decreeId);
    }

    /**
     * Full paths of the fine's photo files, in the same order as getPhotoNames.
     */
    public ArrayList<String> getPaths(String decreeId) {
        String[] names = getPhotoNames(decreeId);
        ArrayList<String> paths = new ArrayList<>(names.length);
        for (String name : names) {
            paths.add(new File(folder, name).getAbsolutePath());
        }
        return paths;
    }

    public ArrayList<String> cachedPaths(String decreeId) {
        return getPaths(decreeId);
    }

    /**
     * The cached file with this name, or null when there is no such file.
     */
    public File getFile(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        File file = new File(folder, name);
        // A directory of that name counts as missing.
        return file.isFile() ? file : null;
    }

    /**
     * The file at a full path from getPaths (or a bare cached file name); null when it is gone.
     */
    public File fileFor(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        // A full path is used as it is; anything else is taken as a file name inside the photos
        // folder.
        if (file.isAbsolute()) {
            return file.isFile() ? file : null;
        }
        return getFile(path);
    }

    // Writing

    /**
     * Stores the fine's photo under its place number and returns the file name it got, or null
     * when it could not be stored.
     */
    public String savePhoto(String decreeId, int index, Bitmap bitmap) {
        String name = context.getString(R.string.LocalLoadPhotoOrderFormat, decreeId, index);
        try {
            saveBitmap(name, bitmap);
            return name;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public void put(String name, Bitmap bitmap) throws IOException {
        saveBitmap(name, bitmap);
    }

    /**
     * Writes the picture as PNG under the name, replacing an older file. The data goes to a
     * temporary file first, so a reader never sees half a picture.
     */
    public void saveBitmap(String name, Bitmap bitmap) throws IOException {
        if (TextUtils.isEmpty(name) || bitmap == null) {
            throw new IOException("Nothing to save");
        }
        File target = new File(folder(), name);
        // The temporary file carries the .tmp ending, which getPhotoNames skips.
        File temp = new File(folder, name + TEMP);
        try (OutputStream out = new FileOutputStream(temp)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Could not encode " + name);
            }
        } catch (IOException e) {
            //noinspection ResultOfMethodCallIgnored
            temp.delete();
            // A failed encode is thrown inside the try and caught here too, so the partial
            // temporary file is removed before the error goes on.
            throw e;
        }
        //noinspection ResultOfMethodCallIgnored
        target.delete();
        // The old file is deleted first, so the rename does not depend on replacing an existing
        // file.
        if (!temp.renameTo(target)) {
            //noinspection ResultOfMethodCallIgnored
            temp.delete();
            throw new IOException("Could not store " + name);
        }
    }

    /**
     * Decodes a photo sent as Base64 text (a "data:...;base64," start is allowed), scaled down so
     * that neither side is longer than maxSize pixels (no limit for maxSize 0 or less). Throws
     * IllegalArgumentException when the text is no picture.
     */
    public Bitmap loadBitmap(String photo, int maxSize) {
        if (TextUtils.isEmpty(photo)) {
            throw new IllegalArgumentException("Empty photo");
        }
        String data = photo;
        int comma = data.indexOf(',');
        // Only a text starting with data: is cut after its first comma; plain Base64 is decoded as
        // given.
        if (data.startsWith("data:") && comma >= 0) {
            data = data.substring(comma + 1);
        }
        // Text that is not Base64 makes decode throw IllegalArgumentException, the same exception
        // the picture checks below use.
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IllegalArgumentException("Not a picture");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        int sample = 1;
        // Halves only while the halved side stays at least maxSize, so the decoded picture is
        // never smaller than the limit. For example, with longest 3000 and maxSize 1000: 1500 is
        // still at least 1000, so sample becomes 2; 750 is not, so the loop stops there.
        while (maxSize > 0 && longest / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (bitmap == null) {
            throw new IllegalArgumentException("Not a picture");
        }
        longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // The exact scaling then closes the rest: 1500 becomes 1000 with scale 2/3, and the other
        // side shrinks by the same factor, to at least 1 pixel.
        if (maxSize > 0 && longest > maxSize) {
            float scale = (float) maxSize / longest;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // createScaledBitmap can return its input when the size is unchanged, so only a
            // distinct original is freed.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * Deletes every cached photo file and forgets the tapped picture.
     */
    public void clear() {
        currentDrawable = null;
        // Uses the field, so a folder not yet created gives null and nothing is done; temporary
        // files are deleted as well.
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
    }

    private static int photoIndex(String name, String prefix) {
        String rest = name.substring(prefix.length());
        int end = 0;
        while (end < rest.length() && Character.isDigit(rest.charAt(end))) {
            end++;
        }
        if (end == 0) {
            // A name with no digits after the prefix sorts after all numbered ones.
            return Integer.MAX_VALUE;
        }
        try {
            return Integer.parseInt(rest.substring(0, end));
        } catch (NumberFormatException e) {
            // A digit run too long for an int also sorts last.
            return Integer.MAX_VALUE;
        }
    }
}
