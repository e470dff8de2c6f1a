/*
 * Starts a file download after a DownloadNotifier callback, asking for write-storage permission
 * where needed. onDownloaded stores the item, then starts it at once on Android Q or later. On
 * earlier versions it launches the permission request, first showing an explanatory dialog when a
 * rationale should be shown. The launcher registered in onPreCreate resumes the same stored item
 * once permission is granted.
 */
package org.fenromex.ui.activity

import android.app.AlertDialog
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import app.core.DownloadHelper
import app.core.DownloadNotifier
import app.core.ImageUtils
import app.core.IntentExtrasReader
import org.fenromex.R
import org.fenromex.data.items.DownloadInfo

open class ActivityFileLoading : AnimationActivity(), DownloadNotifier.DownloadCallback {

    /**
     * Dereferenced with !! on both download paths, so it must be set before a callback or a
     * permission result arrives.
     */
    var loader: DownloadHelper? = null
    private var permissionLauncher: ActivityResultLauncher<String>? = null
    /**
     * Keeps the pending item across the permission round trip so the launcher callback can start
     * it.
     */
    private var downloadInfo: DownloadInfo? = null

    override fun onPreCreate() {
        super.onPreCreate()

        // The Activity Result API needs registration before the activity is started, which is why
        // this happens in onPreCreate and not on demand.
        permissionLauncher = this.registerForActivityResult(ActivityResultContracts.RequestPermission()) { result ->
            if (result) {
                loader!!.startDownload(downloadInfo)
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                IntentExtrasReader.showMessage(this, R.string.PermissionStorageFileError)
            }
        }
    }

    override fun onDownloaded(downloadInfo: DownloadInfo) {
        this.downloadInfo = downloadInfo

        if (ImageUtils.isAndroidQOrLater()) {
            // No runtime storage permission is requested on this path.
            loader!!.startDownload(downloadInfo)
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                AlertDialog.Builder(this)
                    .setMessage(R.string.PermissionStorageFile)
                    .setNeutralButton(R.string.dialog_close) { _, _ -> }
                    .setOnDismissListener {
                        // The request fires on dismiss, so closing the dialog by its button or by
                        // back both continue to it.
                        permissionLauncher!!.launch("android.permission.WRITE_EXTERNAL_STORAGE")
                    }
                    .show()
            } else {
                permissionLauncher!!.launch("android.permission.WRITE_EXTERNAL_STORAGE")
            }
        }
    }
}
