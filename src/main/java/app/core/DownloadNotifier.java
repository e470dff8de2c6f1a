/*
 * A non-instantiable holder for the callback interface that DownloadPrompt calls. An activity that
 * implements it receives the DownloadInfo; any other activity gets a failure toast instead.
 */
package app.core;

import org.fenromex.data.items.DownloadInfo;

/**
 * Hands a file that DownloadHelper has named to the screen that asked for it; the screen then
 * asks for storage permission where needed and starts the download.
 */
public final class DownloadNotifier {
    private DownloadNotifier() {
    }

    /** Implemented by screens that download files (ActivityFileLoading). */
    public interface DownloadCallback {
        /** The file's address, MIME type and name are known; the download may start. */
        void onDownloaded(DownloadInfo downloadInfo);
    }
}
