/*
 * Opens ActivitySupportQuestions from the given activity, passing the screen name and a metadata
 * map with the single entry fieldId to value.
 */
package core;

import android.app.Activity;

import java.util.HashMap;

import org.fenromex.ui.activity.ActivitySupportQuestions;

/**
 * The help of the older fines list: the current support questions for the fines list (code 1),
 * with the screen's collected data under the given support field.
 */
public final class Help {

    private Help() {
    }

    public static void show(Activity activity, String screenName, long fieldId, String value) {
        HashMap<Long, String> metadata = new HashMap<>();
        metadata.put(fieldId, value);
        // The last three arguments are always passed as null here.
        ActivitySupportQuestions.Companion.start(activity, 1, screenName, metadata, null, null, null);
    }
}
