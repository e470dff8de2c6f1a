/*
 * Hosts a stack of FinesFragment screens in one container. onCreate places the first one, and
 * showFinesFragment pushes more onto the back stack. Both the system back action and the toolbar
 * home button pop one entry through clearFragmentStack, and they close the activity only when the
 * stack is empty. The activity's intent extras become the first fragment's arguments.
 */
package org.fenromex.ui.activity.pdd

import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import app.core.FinesFragment
import org.fenromex.R
import org.fenromex.ui.activity.AnimationActivity
import org.fenromex.ui.activity.Welcome

class FinesForm : AnimationActivity() {

    override fun onBackAction() {
        if (supportFragmentManager.backStackEntryCount == 0) {
            finish()
        } else {
            clearFragmentStack()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerBackHandler()
        setContentView(R.layout.koap_main_form)
        setupToolbarWithTitle(getString(R.string.all_shtrafy))
        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and replacing here would discard it.
        if (savedInstanceState == null) {
            val removeOldExtras: Fragment = FinesFragment()
            removeOldExtras.arguments = intent.extras
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.koapRootLayout, removeOldExtras)
                .commit()
        }
        Welcome.saveFromAppPartner(applicationContext, intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            if (supportFragmentManager.backStackEntryCount == 0) {
                dismissAndClose()
            } else {
                clearFragmentStack()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun showFinesFragment(extras: Bundle?) {
        val fragment: Fragment = FinesFragment()
        // Each pushed fragment is added over the previous one rather than replacing it, and it
        // gets a back-stack entry, so a back action removes only that fragment.
        fragment.arguments = extras
        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out
            )
            .add(R.id.koapRootLayout, fragment)
            .addToBackStack(null)
            .commit()
    }

    fun clearFragmentStack() {
        // Pops just the top entry, synchronously, so the lookup below already sees the fragment
        // underneath, which is then told it is visible again.
        supportFragmentManager.popBackStackImmediate()
        val findFragmentById = supportFragmentManager.findFragmentById(R.id.koapRootLayout)
        if (findFragmentById is FinesFragment) {
            findFragmentById.onBackStackReturn()
        }
    }

    companion object
}
