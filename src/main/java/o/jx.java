/*
 * Sends named events from the older screens to ArticleStorage.reportEvent through one lazily made
 * instance.
 */
package o;

import android.content.Context;

import app.core.ArticleStorage;

/** The older screens' event reporter: a named event goes to the app's event reporting. */
public class jx {

    private static jx instance;

    /**
     * Synchronized on the class, so concurrent first calls still create one instance.
     */
    public static synchronized jx a(Context context) {
        if (instance == null) {
            instance = new jx();
        }
        return instance;
    }

    public void a(String event) {
        ArticleStorage.reportEvent(event);
    }
}
