/*
 * Shared base for fragments with two empty hooks, back press and argument restore, that subclasses
 * override when they need them.
 */
package org.fenromex.ui.fragments

import androidx.fragment.app.Fragment

/**
 * Common base of the app's fragments. A host that handles back itself forwards the press to
 * [onBackPressed]; by default a fragment does nothing with it.
 */
open class BaseFragment : Fragment() {

    open fun onBackPressed() {}

    /** Brings back the state a fragment was given in its arguments; by default there is none. */
    open fun restoreFromArguments() {}
}
