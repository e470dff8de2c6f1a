/*
 * Builds a cache file path from the driver card's number and starts CameraActivity for that path
 * with the licence document type.
 */
package common

import android.app.Activity
import java.io.File
import org.fenromex.ui.activity.fines.CameraActivity

/**
 * Opens the camera for a photo of a driver's licence from a driver card of the older OSAGO
 * calculator (the licence field's icon). The photo is kept in the cache folder under the card's
 * number; reading the licence number from it is not part of this step, the number stays typed in.
 */
class DriverScanFragment {
    companion object {
        /** The camera's document type of a driver's licence (see RequestFinesActivity) */
        private const val DOC_TYPE_LICENSE = 2

        @JvmStatic
        fun show(activity: Activity, number: Int) {
            if (activity.isFinishing) return
            // The name depends only on the card number: card 3 always gets
            // cacheDir/osago_driver_license_3.jpg, so a new photo for that card uses the same
            // path.
            val file = File(activity.cacheDir, "osago_driver_license_$number.jpg")
            activity.startActivity(CameraActivity.createIntent(activity, file.path, DOC_TYPE_LICENSE))
        }
    }
}
