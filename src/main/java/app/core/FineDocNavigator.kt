/*
 * Chooses the form by document type: only RphApi.DocumentType.Driver opens the driver form, and
 * every other type opens the car form. Both extras set changeDoc to true and pass index as
 * position, so the two forms get the same kind of request.
 */
package app.core

import androidx.fragment.app.FragmentActivity
import main.java.org.fenromex.ui.ActivityFinesRequestAuto
import org.fenromex.data.Document
import org.fenromex.data.extra.ExtraAutoFinesRequest
import org.fenromex.data.extra.ExtraDriverFinesRequest
import org.fenromex.ui.activity.fines.ActivityFinesRequestDriver
import org.fenromex.utils.rest.RphApi

/**
 * Opens the change screen of a saved document, whose menu holds its deletion: the car form for a
 * car document, the driver form for a driving licence. index is the document's rank among the
 * documents of its kind.
 */
object FineDocNavigator {

    @JvmStatic
    fun open(activity: FragmentActivity, doc: Document, index: Int) {
        if (doc.type == RphApi.DocumentType.Driver) {
            ActivityFinesRequestDriver.start(activity, ExtraDriverFinesRequest(changeDoc = true, position = index))
        } else {
            ActivityFinesRequestAuto.start(activity, ExtraAutoFinesRequest(changeDoc = true, position = index))
        }
    }
}
