/*
 * Hosts the INN screens in frameInn and picks the add form or the list from the database's
 * LiveData of all INNs. An empty list shows FragmentAddInn and any other result shows
 * FragmentInnList, in each case only if that fragment is not already current. Fragments are added
 * on top, so back removes the newest one until a single fragment is left and then finishes.
 * mayLogInnList is saved with the instance state, so logOnce reports at most once even across
 * recreation.
 */
package org.fenromex.ui.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.FragmentTransaction
import app.core.ArticleStorage as AnalyticsHelper
import app.core.KeyboardListenerRegistry
import org.fenromex.R
import org.fenromex.ui.fragments.FragmentAddInn
import org.fenromex.ui.fragments.FragmentInnList
import org.fenromex.ui.fragments.RestorableFragment
import org.fenromex.utils.db.DatabaseHelper

class ActivityInnList : AnimationActivity() {

    companion object

    /**
     * Tracks keyboard visibility from the listener registered in onCreate; while it is true, back
     * only hides the keyboard.
     */
    private var pendingPop = false
    // после восстановления первый ответ базы не обрабатывается
    private var readyToNavigate = false

    // первое переключение фрагмента идёт без анимации и без скрытия клавиатуры
    var autoOpenDocs = true

    /**
     * Extras become the fragment's arguments only when non-null.
     */
    fun showAddInn(stack: Boolean, extras: Bundle?, transitionType: Int) {
        val fragment = FragmentAddInn()
        if (extras != null) {
            fragment.arguments = extras
        }
        replaceFragment(stack, fragment, transitionType)

        this.supportActionBar?.setTitle(this.getString(R.string.TaxisTitle))
    }

    private fun showDocsList(stack: Boolean, transitionType: Int) {
        val fragment = FragmentInnList()
        replaceFragment(stack, fragment, transitionType)

        this.supportActionBar?.setTitle(this.getString(R.string.TaxisDocsTitle))
    }

    fun applyTransition(fragmentTransaction: FragmentTransaction, transitionType: Int) {
        // 1 applies the slide animations and 3 the fades; any other value, such as the 0 used for
        // the first switch, leaves the default transition.
        when (transitionType) {
            1 -> fragmentTransaction.setCustomAnimations(R.anim.slide_up_rl, R.anim.slide_up_lr, R.anim.slide_up_rl, R.anim.slide_up_lr)
            3 -> fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        registerBackHandler()

        if (intent.getBooleanExtra("from_push", false)) {
            enterTransition = 3
        }

        // On a fresh start the first database emission navigates; after a restore it is skipped,
        // leaving the fragments restored by the FragmentManager in place.
        if (savedInstanceState == null) {
            readyToNavigate = true
        } else {
            mayLogInnList = savedInstanceState.getBoolean("may_log_inn_list", true)
        }

        this.setContentView(R.layout.activity_inn_list)
        this.supportActionBar?.setTitle(this.getString(R.string.TaxisDocsTitle))

        // Trace: a fresh start with no INNs calls showAddInn with type 0 (no animation). A later
        // insert makes the list non-empty while FragmentAddInn is current, so showDocsList runs
        // with type 3 and the keyboard is hidden.
        DatabaseHelper.getInstance(this.applicationContext).getAllInnLiveData().observe(this) {
            if (readyToNavigate) {
                val currentFragment = this.supportFragmentManager.findFragmentById(R.id.frameInn)
                // A null list fails this check and falls to the list branch.
                if (it?.size == 0) {
                    if (currentFragment !is FragmentAddInn) {
                        showAddInn(true, null, if (autoOpenDocs) 0 else 3)
                        autoOpenDocs = false
                    }
                } else if (currentFragment !is FragmentInnList) {
                    showDocsList(true, if (autoOpenDocs) 0 else 3)
                    if (!autoOpenDocs) {
                        hideKeyboard()
                    }
                    autoOpenDocs = false
                }
            }

            // Set after every emission, so only the first one after a restore is ignored.
            readyToNavigate = true
        }

        KeyboardListenerRegistry.register(this) { visible -> pendingPop = visible }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackAction()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onBackAction() {
        if (pendingPop) {
            hideKeyboard()
            pendingPop = false
        } else if (supportFragmentManager.fragments.size > 1) {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            applyTransition(fragmentTransaction, 1)
            fragmentTransaction.remove(supportFragmentManager.fragments[supportFragmentManager.fragments.size - 1]).commit()

            this.supportActionBar?.setTitle(this.getString(R.string.TaxisDocsTitle))
        } else {
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Restored in onCreate, so a report already sent is not repeated after recreation.
        outState.putBoolean("may_log_inn_list", mayLogInnList)
    }

    fun replaceFragment(stack: Boolean, fragment: RestorableFragment, transitionType: Int) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        applyTransition(fragmentTransaction, transitionType)

        // Adding keeps earlier fragments in the container, which is what onBackAction relies on;
        // replace removes them instead.
        if (stack) {
            fragmentTransaction.add(R.id.frameInn, fragment)
        } else {
            fragmentTransaction.replace(R.id.frameInn, fragment)
        }

        fragmentTransaction.commit()
    }

    /**
     * True until logOnce first runs.
     */
    private var mayLogInnList = true
    /**
     * The first call reports the count and clears the flag; later calls do nothing.
     */
    fun logOnce(count: Int) {
        if (mayLogInnList) {
            AnalyticsHelper.reportTaxListFormOpened(count)
            mayLogInnList = false
        }
    }
}
