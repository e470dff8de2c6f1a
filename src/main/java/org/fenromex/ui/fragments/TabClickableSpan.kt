package org.fenromex.ui.fragments

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class TabClickableSpan(private val isPaid: Boolean, private val fragment: MyFinesListTabFragment) :
    ClickableSpan() {
    /**
     * isPaid picks the paid or unpaid link handler; both get the fragment's activity.
     */
    override fun onClick(view: View) {
        if (isPaid) {
            MyFinesListTabFragment.onPaidLinkClick(activityOf(fragment))
        } else {
            MyFinesListTabFragment.onUnpaidLinkClick(activityOf(fragment))
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        // super keeps the default link colour; only the underline is removed.
        super.updateDrawState(ds)
        ds.isUnderlineText = false
    }
}
