/*
 * Builds and shows an indeterminate ProgressDialog with no title and its text taken from a string
 * resource; the dialog is returned so the caller can dismiss it.
 */
package common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shows a spinning progress dialog with a message.
 */
public final class ProgressDialogHelper {

    private ProgressDialogHelper() {
    }

    public static ProgressDialog show(Context context, int messageResId, boolean cancelable) {
        return ProgressDialog.show(context, null, context.getString(messageResId), true, cancelable);
    }
}
