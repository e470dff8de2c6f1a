/*
 * Builds a list dialog for the driver step from the activity's request, filling the labels and
 * their click actions side by side in two parallel lists. The tapped row's index picks the
 * matching action, which calls back into the activity.
 */
package common

import androidx.appcompat.app.AlertDialog
import main.java.org.fenromex.ui.osago.ActivityOsagoDriver
import main.java.org.fenromex.utils.osago.calculation.Driver
import org.fenromex.R

/**
 * Offers on the older OSAGO calculator's driver step to add the owner or the insurer (those not in
 * the list yet; the insurer only when it is not the owner) or a new driver.
 */
class AddDriverDialog {
    companion object {
        @JvmStatic
        fun show(activity: ActivityOsagoDriver) {
            // A dialog is not shown on a finishing activity, so the call does nothing then.
            if (activity.isFinishing) return
            val request = activity.request
            // Labels and actions must always be appended in pairs, because the dialog's item index
            // "which" indexes actions directly; a label without its action would run the wrong
            // one.
            val names = ArrayList<String>()
            val actions = ArrayList<() -> Unit>()
            if (!request.containsDriverType(Driver.DriverStatus.Owner)) {
                names.add(activity.getString(R.string.OsagoAddDriverOwner))
                actions.add { activity.addOwnerOrInsurer(false) }
            }
            if (!request.isOwnerInsure && !request.containsDriverType(Driver.DriverStatus.Insurer)) {
                names.add(activity.getString(R.string.OsagoAddDriverInsurer))
                actions.add { activity.addOwnerOrInsurer(true) }
            }
            // The new-driver row is always added, so the list is never empty: with owner and
            // insurer both present, it is the only row.
            names.add(activity.getString(R.string.OsagoAddDriverNew))
            actions.add { activity.addNewDriver() }
            AlertDialog.Builder(activity)
                .setTitle(R.string.OsagoAddDriverTitle)
                .setItems(names.toTypedArray()) { _, which -> actions[which]() }
                .show()
        }
    }
}
