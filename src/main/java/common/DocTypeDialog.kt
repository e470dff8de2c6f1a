/*
 * Lists the three document kinds in a dialog and passes the tapped row's index to the car step as
 * its document type.
 */
package common

import androidx.appcompat.app.AlertDialog
import main.java.org.fenromex.ui.osago.ActivityOsagoAuto
import org.fenromex.R

/**
 * Choice of the car's registration document on the car step of the older OSAGO calculator: PTS (0),
 * STS (1) or EPTS (2), the codes of Vehicle.documentType.
 */
object DocTypeDialog {
    @JvmStatic
    fun show(activity: ActivityOsagoAuto) {
        val names = arrayOf(
            activity.getString(R.string.OsagoDocTypePtsShort),
            activity.getString(R.string.OsagoDocTypeStsShort),
            activity.getString(R.string.OsagoDocTypeEPtsShort)
        )
        // The row index arrives as which, so the array order above must match the codes 0, 1, 2;
        // dismissing the dialog sets nothing.
        AlertDialog.Builder(activity)
            .setTitle(R.string.OsagoDocTypeDialogTitle)
            .setItems(names) { _, which -> activity.setDocumentType(which) }
            .show()
    }
}
