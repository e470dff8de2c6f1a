/*
 * Base fragment that records in onCreate whether it is being recreated from saved state; the
 * result is readable through the field or through isRestored().
 */
package org.fenromex.ui.fragments

import android.os.Bundle
import androidx.fragment.app.Fragment

open class RestorableFragment : Fragment() {
    @JvmField
    var restored: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.restored = savedInstanceState != null
    }

    fun isRestored(): Boolean {
        return restored
    }

}
