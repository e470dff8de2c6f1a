/*
 * Swipe-dismiss callbacks for a rate banner. Any item may be dismissed. A dismissal hides the
 * banner group, collapses the swiped view through the form and stores a boolean flag in the
 * default preferences.
 */
package org.fenromex.ui.fragments

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import common.SwipeDismissTouchListener as DismissTouchListener

class RateDialogCallback(
    private val groupBanner: ViewGroup,
    private val form: MyFinesDocumentsForm
) : DismissTouchListener.Callbacks {
    override fun canDismiss(item: Any?): Boolean {
        return true
    }

    override fun onDismiss(view: View, item: Any?) {
        groupBanner.visibility = View.GONE
        form.collapseView(view)
        // apply() saves the flag in the background without blocking the dismiss.
        getPreferencesOf(form).edit().putBoolean("rate_dialog_user_rated", true).apply()
    }
}

/** The default preferences of the fragment's app. */
private fun getPreferencesOf(fragment: Fragment) =
    PreferenceManager.getDefaultSharedPreferences(fragment.requireContext().applicationContext)
