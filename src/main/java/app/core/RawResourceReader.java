/*
 * Reads raw resources as text and, through readRaw, pulls one string value out of a JSON object
 * stored in such a file. readText does the I/O and turns every failure into "" plus a log entry.
 * readRaw builds on readText, and readValue only forwards to readRaw.
 */
package app.core;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Text of the files in res/raw. A file that cannot be read gives "", and the failure is logged
 * under the label the caller gives.
 */
public final class RawResourceReader {

    private static final String TAG = "RawResourceReader";

    private RawResourceReader() {
    }

    /**
     * The whole file as UTF-8 text; "" when it cannot be read. The label names the file in the log.
     */
    public static String readText(Context context, int rawResId, String label) {
        if (context == null) {
            return "";
        }
        // try-with-resources closes the stream on every path, including the failure returns.
        try (InputStream in = context.getResources().openRawResource(rawResId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Bytes are decoded only after the whole file is read, so a UTF-8 character split
            // across two 4096-byte chunks still decodes correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            // RuntimeException is caught too, so an unknown resource id also yields "".
            Logger.error(TAG, "Cannot read " + label, e);
            return "";
        }
    }

    /**
     * The value under key in a file that holds one JSON object, e.g. "01.09.2024" for "pdd_date"
     * in fines_koap_pdd_date; "" when the file, the object or the key is missing.
     */
    public static String readRaw(Context context, int rawResId, String key) {
        // The key doubles as the log label for readText.
        String text = readText(context, rawResId, key);
        if (StringUtils.isBlank(text)) {
            return "";
        }
        try {
            return new JSONObject(text).optString(key, "");
        } catch (Exception e) {
            Logger.error(TAG, "No JSON object in the file for " + key, e);
            return "";
        }
    }

    public static String readValue(Context context, int rawResId, String key) {
        return readRaw(context, rawResId, key);
    }
}
