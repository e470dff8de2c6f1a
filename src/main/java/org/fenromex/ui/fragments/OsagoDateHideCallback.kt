/*
 * On close, hides the form's OSAGO-date layout by setting it GONE; the lookup goes through
 * requireView, so the form's view must exist.
 */
package org.fenromex.ui.fragments

import android.view.View
import common.CloseNotifier
import org.fenromex.R

class OsagoDateHideCallback(private val form: MyFinesDocumentsForm) : CloseNotifier.Listener {
    override fun onClose() {
        getOsagoDateLayout(form).visibility = View.GONE
    }
}

/** The OSAGO-date card in the form's list footer. */
private fun getOsagoDateLayout(form: MyFinesDocumentsForm): View =
    form.requireView().findViewById(R.id.layoutOsagoDate)
