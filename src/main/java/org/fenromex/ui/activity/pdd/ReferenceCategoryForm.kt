/*
 * Chooses one of three fragments by the "ReferenceCategory" int extra and gives it arguments with
 * "Category" set to true. It places the fragment in rootLayout and sets the matching toolbar
 * title.
 */
package org.fenromex.ui.activity.pdd

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.core.PddFragment
import app.core.RegionListFragment
import app.core.SearchFragment
import org.fenromex.R
import org.fenromex.ui.activity.AnimationActivity

class ReferenceCategoryForm : AnimationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_fines_request_activity)

        // The enter transition is switched only when the "from" extra passes isPushType.
        if (isPushType(intent.getStringExtra("from")))
            enterTransition = 3

        val fragment: Fragment?
        var title: Int
        val extras = Bundle()
        extras.putBoolean("Category", true)

        // Callers must pass 1, 2 or 3; any other value leaves fragment null and title 0, which the
        // non-null assertion below does not accept.
        when (intent.getIntExtra("ReferenceCategory", 0)) {
            1 -> {
                fragment = SearchFragment()
                fragment.setArguments(extras)
                title = R.string.title_form_search
            }
            2 -> {
                fragment = PddFragment()
                fragment.setArguments(extras)
                title = R.string.pdd
            }
            3 -> {
                fragment = RegionListFragment()
                fragment.setArguments(extras)
                title = R.string.reference_category_regions
            }
            else -> {
                fragment = null
                title = 0
            }
        }

        // Runs on every creation, including recreation, replacing whatever fragment rootLayout
        // held.
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.rootLayout, fragment!!)
            .commit()

        setupToolbarWithTitle(getString(title))
    }

    companion object
}
