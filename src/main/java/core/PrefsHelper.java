/*
 * Static helpers only, with a private constructor so nothing can create an instance.
 */
package core;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsHelper {

    private PrefsHelper() {
    }

    /**
     * Writes the staged changes at once (on the calling thread) and tells the backup service that
     * the data changed, so the saved documents reach the next backup. Returns whether the write
     * succeeded.
     */
    public static boolean commit(Context context, SharedPreferences.Editor editor) {
        boolean written = editor.commit();
        // The backup service is told of the change whether or not the commit returned true.
        new BackupManager(context).dataChanged();
        return written;
    }
}
