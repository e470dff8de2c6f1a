/*
 * Also returns early on a finishing activity, so type 2 shows the fixed no-number dialog only on a
 * live screen; its OK button has no listener and just closes it.
 */
package common

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import org.fenromex.R

/**
 * Short explanations on the older OSAGO calculator's screens; type 2 explains the calculation
 * without a licence plate. Other types show nothing.
 */
object InfoDialog {
    private const val TYPE_NO_NUMBER = 2

    @JvmStatic
    fun show(activity: Activity, type: Int) {
        if (type != TYPE_NO_NUMBER || activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setTitle(R.string.OsagoNoNumberInfoTitle)
            .setMessage(R.string.OsagoNoNumberInfoDesc)
            .setPositiveButton(R.string.CommonOk, null)
            .show()
    }
}
