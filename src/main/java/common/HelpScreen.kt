/*
 * A single static call that forwards the menu tap to ActivityUseDesc.launchKnowledgeBaseHome with
 * the given activity.
 */
package common

import android.app.Activity
import org.fenromex.ui.activity.ActivityUseDesc

/** The help of the older OSAGO screens' help menu item: the app's knowledge base. */
object HelpScreen {
    @JvmStatic
    fun open(activity: Activity) {
        ActivityUseDesc.launchKnowledgeBaseHome(activity)
    }
}
