/*
 * Shows a single HttpPagesFragment that receives this activity's intent extras. A back action
 * first closes any open popups in that fragment, and it finishes the activity only when none was
 * open.
 */
package org.fenromex.ui.activity.pdd

import android.os.Bundle
import org.fenromex.R
import org.fenromex.ui.activity.AnimationActivity
import org.fenromex.ui.fragments.HttpPagesFragment

class ShowHttpPagesForm : AnimationActivity() {
    private lateinit var showHttpPagesFragment: HttpPagesFragment

    override fun onBackAction() {
        if (!popFragmentIfPossible()) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerBackHandler()
        setContentView(R.layout.e_pdd_list_form)

        // storeSavedState is called with null before the fragment is created, on every creation
        // including recreation.
        HttpPagesFragment.storeSavedState(null)
        showHttpPagesFragment = HttpPagesFragment()
        showHttpPagesFragment.arguments = intent.extras
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.rootLayout, showHttpPagesFragment)
            .commit()
    }

    /**
     * Returns true when it consumed the back action by closing popups, and false when nothing was
     * open.
     */
    fun popFragmentIfPossible(): Boolean {
        if (showHttpPagesFragment.isPopupOpen()) {
            showHttpPagesFragment.closePopups()
            return true
        }

        return false
    }

    override fun shouldSkipToolbarSetup(): Boolean {
        return true
    }

    companion object
}
