/*
 * Thin static wrappers: each method passes its arguments to one ArticleStorage call and adds no
 * logic of its own, so all these analytics go through ArticleStorage.
 */
package common;

import android.app.Activity;
import android.content.Context;

import app.core.ArticleStorage;

/**
 * Analytics of a fines list screen, sent through ArticleStorage as the activity version of the
 * list sends them.
 */
public abstract class FinesUtils {

    /**
     * Counts a fines check day.
     */
    public static void prepareScreen(Context context) {
        ArticleStorage.prepare(context);
    }

    /**
     * Reports the shown fines list of the activity.
     */
    public static void setupActivity(Activity activity) {
        ArticleStorage.bindActivity(activity);
    }

    /**
     * Reports the check error of a document; code identifies the document.
     */
    public static void saveDocError(int code, String error) {
        // The code and text are logged as given, without checks.
        ArticleStorage.logCheckError(code, error);
    }

    /**
     * Reports that the list holds an unpaid fine with incomplete data.
     */
    public static void showUnpaidHint() {
        // Shows nothing itself; only ArticleStorage.onUnpaidFineFound is called.
        ArticleStorage.onUnpaidFineFound();
    }

    /**
     * Reports the fines found on the named screen, e.g. "Штрафы на авто".
     */
    public static void showToast(Context context, String screenName) {
        // No toast is shown here; the screen name is only logged.
        ArticleStorage.logEvent(context, screenName);
    }
}
