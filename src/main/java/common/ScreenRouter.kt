/*
 * Static openers for fine-related screens, called with possibly null arguments from fine lists and
 * status sheets. Each returns without doing anything when the activity, or the fine where one is
 * taken, is null.
 */
package common

import android.app.Activity
import android.content.Intent
import org.fenromex.data.items.fine.MyFineInfo
import org.fenromex.ui.activity.ActivityInnList
import org.fenromex.ui.activity.fines.FinesPay
import org.fenromex.ui.activity.fines.MyFinesDetailsActivity

object ScreenRouter {

    /**
     * Opens the debts check (the INN list screen) from the "big debts" banner of a fines list.
     * The document's support data is not needed there.
     */
    @JvmStatic
    fun openBigDebts(activity: Activity?, userData: HashMap<Long, String>?) {
        if (activity == null) return
        activity.startActivity(Intent(activity, ActivityInnList::class.java))
    }

    /**
     * Opens the card of the fine (from a fine status sheet), with the list's support data.
     */
    @JvmStatic
    fun openFine(activity: Activity?, fineInfo: MyFineInfo?, supportMetadata: java.util.HashMap<*, *>?) {
        if (activity == null || fineInfo == null) return
        // The cast is unchecked: generic types are erased, so the map's entries are not checked
        // here to be Long and String.
        @Suppress("UNCHECKED_CAST")
        MyFinesDetailsActivity.start(
            activity, fineInfo, supportMetadata as HashMap<Long, String>?,
            false, false, -1, false, fineInfo.isTax
        )
    }

    /**
     * Opens the payment of the one fine (from a fine status sheet). The support data is not
     * needed there.
     */
    @JvmStatic
    fun openFinePayment(activity: Activity?, fineInfo: MyFineInfo?, supportMetadata: java.util.HashMap<*, *>?) {
        if (activity == null || fineInfo == null) return
        // The one fine's ids go in single-item lists, and its amount, full amount and profit are
        // passed as they are.
        activity.startActivity(
            FinesPay.createIntent(
                activity, false, -1, "Оплата штрафа", "Статус штрафа",
                arrayListOf(fineInfo.gisId), arrayListOf(fineInfo.decreeID),
                fineInfo.amount, fineInfo.fullAmount, fineInfo.profit, "", fineInfo.isTollRoad
            )
        )
    }
}
