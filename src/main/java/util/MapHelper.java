/*
 * Turns a fine's location into a static map URL and tints the loaded picture for night mode. The
 * URL method halves the stored radius and formatArea turns it into a longitude/latitude box. The
 * box and the scale resource then fill the map_url string resource. applyMapStyle inverts the
 * drawable's colours when the UI is in night mode and clears the filter otherwise.
 */
package util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

import java.util.Locale;

import org.fenromex.R;
import org.fenromex.data.items.fine.MyFineInfo;

/**
 * Static map pictures for a fine's place: the area around it and the look of the picture.
 */
public final class MapHelper {

    /**
     * Metres in one degree of latitude; a degree of longitude is shorter by the factor
     * cos(latitude).
     */
    private static final double METERS_PER_DEGREE = 111320.0;

    // Inverts the colours but keeps the alpha, so a light map reads as a dark one.
    private static final float[] INVERT = {
            -1, 0, 0, 0, 255,
            0, -1, 0, 0, 255,
            0, 0, -1, 0, 255,
            0, 0, 0, 1, 0
    };

    private MapHelper() {
    }

    /**
     * The box of radiusMeters around the point, as "lng,lat~lng,lat" (lower left corner, then upper
     * right), with dots as decimal separators whatever the device locale.
     */
    public static String formatArea(double lat, double lng, long radiusMeters) {
        // A radius of 1113.2 m gives dLat 0.01; at latitude 60 cos is 0.5, so dLng is 0.02.
        double dLat = radiusMeters / METERS_PER_DEGREE;
        double cos = Math.cos(Math.toRadians(lat));
        // Near the poles cos approaches 0 and the division would grow without bound, so below 1e-6
        // the latitude span is reused.
        double dLng = cos > 1e-6 ? radiusMeters / (METERS_PER_DEGREE * cos) : dLat;
        // Locale.US keeps "." as the decimal mark; a comma locale would otherwise run the
        // coordinates into the "," separators.
        return String.format(Locale.US, "%.6f,%.6f~%.6f,%.6f", lng - dLng, lat - dLat, lng + dLng, lat + dLat);
    }

    /** The static map address for the fine's place, with half its radius around it. */
    public static String yandexMapUrl(Context context, MyFineInfo info) {
        MyFineInfo.ExtendedLocation location = info.getExtendedLocation();
        return context.getString(R.string.map_url_yandex,
                formatArea(location.lat, location.lng, location.radius / 2),
                context.getString(R.string.map_url_yandex_scale));
    }

    /** Darkens the map picture in night mode and leaves it as it is in day mode. */
    public static void applyMapStyle(Context context, Drawable drawable) {
        if (drawable == null) {
            return;
        }
        // The mask keeps only the night bits of uiMode and drops the other configuration bits it
        // shares.
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (night == Configuration.UI_MODE_NIGHT_YES) {
            // Each colour channel becomes 255 minus its old value, so red 200 becomes 55, while
            // alpha is multiplied by 1 and kept.
            drawable.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(INVERT)));
        } else {
            // Clearing removes an earlier inversion when the same drawable is styled again after a
            // switch to day mode.
            drawable.clearColorFilter();
        }
    }
}
