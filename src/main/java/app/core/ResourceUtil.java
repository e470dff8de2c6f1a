/*
 * Resolves resource packages and looks up string resources by name, returning null instead of
 * throwing when a name or its value is missing.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.R;

public abstract class ResourceUtil {

    /**
     * The owner of R.string.common_google_play_services_unknown_issue (Play services), or the app package when that id is not found.
     */
    public static String getResourcePackage(Context context) {
        String fromResources;
        try {
            fromResources = context.getResources().getResourcePackageName(R.string.common_google_play_services_unknown_issue);
        } catch (Resources.NotFoundException ignored) {
            fromResources = context.getPackageName();
        }
        return fromResources;
    }

    public static final String findStringByName(String name, Resources resources, String packageName) {
        int id = resources.getIdentifier(name, "string", packageName);
        String resourceString = null;
        // getIdentifier returns 0 for an unknown name, so null comes back without a lookup; a
        // lookup that still throws NotFoundException also yields null.
        if (id != 0) {
            try {
                resourceString = resources.getString(id);
            } catch (Resources.NotFoundException ignored) {
                // resourceString should be null
            }
        }

        return resourceString;
    }
}
