/*
 * Hosts FragmentHistory under a toolbar with a help menu. start passes a caller label as "from".
 * onCreate adds the fragment only when none with fragmentTag exists yet, so after recreation the
 * restored fragment is reused instead of a second one being stacked, and the label (or
 * "undefined") is forwarded as the fragment's "from" argument. The help item opens
 * ActivitySupportQuestions.
 */
package org.fenromex.ui.activity.fines

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.view.MenuProvider
import org.fenromex.R
import org.fenromex.ui.activity.ActivitySupportQuestions
import org.fenromex.ui.activity.AnimationActivity
import org.fenromex.ui.fragments.FragmentHistory

class ActivityHistory : AnimationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        setupToolbarWithTitle(getString(R.string.FinesHistoryTitle))
        val fm = supportFragmentManager
        // Looking up by tag first prevents a duplicate fragment when the system has already
        // restored one.
        var fragment = fm.findFragmentByTag(fragmentTag)
        if (fragment == null) {
            fragment = FragmentHistory()
            val bundle = Bundle()
            var fromPlace = intent.getStringExtra("from")
            // A missing extra becomes "undefined", so the fragment always receives a non-null
            // "from".
            if (fromPlace == null) {
                fromPlace = "undefined"
            }

            bundle.putString("from", fromPlace)
            fragment.setArguments(bundle)

            fm.beginTransaction()
                    .add(R.id.historyFrameLayout, fragment, fragmentTag)
                    .commit()
        }

        // The provider is tied to this activity as lifecycle owner, so the menu goes away with it.
        addMenuProvider(object: MenuProvider{
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                val inflater = menuInflater
                inflater.inflate(R.menu.help_menu, menu)
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                if (menuItem.itemId == R.id.action_help) {
                    // Returning true marks the help item as handled; other items return false so
                    // other handlers can process them.
                    ActivitySupportQuestions.start(this@ActivityHistory, 3, null, null, null, null, null)
                    return true
                }
                return false
            }
        }, this)
    }

    companion object {
        /**
         * The same tag is used to add and to look up the fragment, so both uses must agree.
         */
        var fragmentTag = "history_tag"

        fun start(activity: Activity, from: String) {
            val intent = Intent(activity, ActivityHistory::class.java)
            intent.putExtra("from", from)
            activity.startActivity(intent)
        }
    }
}
