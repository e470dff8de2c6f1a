package org.fenromex.ui.fragments

import android.view.View
import android.view.ViewGroup
import common.DismissTouchListener

class RateDialogCallback(
    private val groupBanner: ViewGroup,
    private val form: MyFinesDocumentsForm
) : DismissTouchListener.Callbacks {
    /**
     * Every item may be swiped away.
     */
    override fun canDismiss(item: Any?): Boolean {
        return true
    }

    override fun onDismiss(view: View, item: Any?) {
        groupBanner.visibility = View.GONE
        form.collapseView(view)
        // Records that the user has rated; apply() writes in the background.
        getPreferencesOf(form).edit().putBoolean("rate_dialog_user_rated", true).apply()
    }
}
