/*
 * Shows the fingerprint sensor state reported for the activity in a long toast, written as the
 * state's name.
 */
package app.core

import android.app.Activity
import android.widget.Toast
import org.fenromex.utils.fingerprint.FingerprintUtils

/**
 * The test page's fingerprint check: shows the state of the device's fingerprint scanner.
 */
object FingerprintHelper {

    @JvmStatic
    fun testFingerprint(activity: Activity) {
        val state = FingerprintUtils.getSensorState(activity)
        Toast.makeText(activity, state.name, Toast.LENGTH_LONG).show()
    }
}
