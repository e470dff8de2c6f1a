/*
 * Base activity that chooses between a normal screen and a maintenance screen from a three-valued
 * state. The state is saved and restored through the instance bundle. Subclasses implement both
 * show methods and call navigateByState, which subscribes to server availability while the state
 * is still unknown.
 */
package org.fenromex.ui.activity

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import main.java.org.fenromex.data.model.TechWorkViewModel as TechWorksViewModel

abstract class ActivityTechWorksAbstract : AnimationActivity() {

    companion object

    private val techWorkViewModel by lazy { ViewModelProvider(this).get(TechWorksViewModel::class.java) }
    private var techWorksState = 0

    abstract fun showNormalFlow()

    abstract fun showTechWorks()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            techWorksState = savedInstanceState.getInt("tech_works_state", 0)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("tech_works_state", techWorksState)
    }

    // 0: status not known yet, 1: normal flow, 2: tech works
    fun navigateByState() {
        when (techWorksState) {
            0 -> initTechWorks()
            1 -> showNormalFlow()
            2 -> showTechWorks()
        }
    }

    private fun initTechWorks() {
        techWorkViewModel.serverAvailable.observe(this) {
            if (techWorksState == 0) {
                // Only exactly true selects the normal flow, and false or null select tech works.
                // The zero check lets the first emission decide once, and later ones are ignored.
                techWorksState = if (it == true) 1 else 2
                navigateByState()
            }
        }
    }
}
