/*
 * A single static entry point that routes a DownloadInfo to the activity only when that activity
 * implements DownloadNotifier.DownloadCallback.
 */
package app.core;

import androidx.fragment.app.FragmentActivity;

import org.fenromex.data.items.DownloadInfo;

/**
 * Passes a named download to the screen, whose callback asks for storage permission before
 * older Android versions save into Downloads.
 */
public final class DownloadPrompt {
    private DownloadPrompt() {
    }

    /**
     * A screen that is no DownloadNotifier.DownloadCallback, or is already finishing, gets
     * nothing, and the save fail message is shown instead.
     */
    public static void show(FragmentActivity activity, DownloadInfo downloadInfo) {
        // instanceof is false for null. A null activity therefore falls to the else branch, fails
        // that null check too, and nothing happens: no callback and no toast.
        if (activity instanceof DownloadNotifier.DownloadCallback && !activity.isFinishing()) {
            ((DownloadNotifier.DownloadCallback) activity).onDownloaded(downloadInfo);
        } else if (activity != null) {
            // The application context is used for the toast, so it does not depend on the
            // finishing activity.
            DownloadHelper.showSaveFailToast(activity.getApplicationContext());
        }
    }
}
