/*
 * Builds a two-button alert on the calculator activity. The positive button sets
 * licensePlateConfirmed on the shared OsagoHelper and then calls submitPolicy, so the repeated
 * submit can see the answer.
 */
package common

import androidx.appcompat.app.AlertDialog
import org.fenromex.ui.activity.osago.ActivityOsagoCommon
import org.fenromex.R
import org.fenromex.utils.helper.OsagoHelper

/**
 * Asks on a step of the older OSAGO calculator whether to go on without a licence plate. Going on
 * records the answer in the helper and repeats the step's next action; otherwise the user stays to
 * enter the plate.
 */
object LicensePlateDialog {
    /**
     * step is the calculator step the dialog is shown on (1 is the car step); it is not used yet.
     */
    @JvmStatic
    fun show(activity: ActivityOsagoCommon, step: Int) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.OsagoLicensePlateDialogTitle)
            .setMessage(R.string.OsagoLicensePlateDialogDesc)
            .setPositiveButton(R.string.CommonContinue) { _, _ ->
                OsagoHelper.getInstance(activity).licensePlateConfirmed = true
                // The flag is set first because submitPolicy runs at once within the click. The
                // negative button has no listener and only dismisses the dialog.
                activity.submitPolicy()
            }
            .setNegativeButton(R.string.OsagoLicensePlateDialogEnter, null)
            .show()
    }
}
