package org.fenromex.ui.fragments

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import org.fenromex.ui.activity.fines.ActivityFinesAbstract

class TabClickableSpan(private val isPaid: Boolean, private val fragment: MyFinesListTabFragment) :
    ClickableSpan() {
    /**
     * isPaid (true for a car document, false for a driver licence) picks whether the car or the
     * driver document is opened for change; both get the fragment's activity.
     */
    override fun onClick(view: View) {
        if (isPaid) {
            MyFinesListTabFragment.openCarListRequest(activityOf(fragment))
        } else {
            MyFinesListTabFragment.openDriverRequest(activityOf(fragment))
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        // super keeps the default link colour; only the underline is removed.
        super.updateDrawState(ds)
        ds.isUnderlineText = false
    }
}

/** The fines list activity that hosts the fragment. */
private fun activityOf(fragment: MyFinesListTabFragment): ActivityFinesAbstract =
    fragment.requireActivity() as ActivityFinesAbstract
