/*
 * Shows an informational alert whose only button dismisses it.
 */
package common

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import org.fenromex.R

/**
 * Tells on the older OSAGO calculator's extra data step that no insurance company has the car data
 * it needs, so there is nothing to ask offers from.
 */
object NoCompaniesDialog {
    @JvmStatic
    fun show(activity: Activity) {
        // A finishing activity is skipped, since adding the dialog's window to it can throw.
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setTitle(R.string.OsagoNoCompaniesTitle)
            .setMessage(R.string.OsagoNoCompaniesDesc)
            .setPositiveButton(R.string.CommonOk, null)
            .show()
    }
}
