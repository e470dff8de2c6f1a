package org.fenromex.ui.fragments

import android.view.View
import kotlin.jvm.functions.Function1

// Click handler that intentionally does nothing.
object RoadBannerStartedHandler : Function1<View?, Unit> {
    /**
     * Null and non-null views are both accepted and ignored.
     */
    override fun invoke(view: View?) {
    }
}
