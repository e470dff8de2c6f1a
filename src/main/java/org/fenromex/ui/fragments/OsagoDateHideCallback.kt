package org.fenromex.ui.fragments

import android.view.View
import common.CloseNotifier

/**
 * When the watched element closes, the OSAGO date layout is hidden.
 */
class OsagoDateHideCallback(private val form: MyFinesDocumentsForm) : CloseNotifier.Listener {
    override fun onClose() {
        getOsagoDateLayout(form).visibility = View.GONE
    }
}
