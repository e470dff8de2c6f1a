/*
 * Collapses a view from the given height to zero by rewriting its layout height each frame, and
 * hides it on the last frame.
 */
package org.fenromex.ui.fragments

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

// Shrinks the view's height to zero and hides it at the end.
class CollapseHeightAnimation(private val view: View, private val height: Int) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        if (interpolatedTime == 1f) {
            view.visibility = View.GONE
        } else {
            val params = view.layoutParams
            // With height 200 at interpolatedTime 0.25, the new height is 200 - 50 = 150.
            params.height = height - (height * interpolatedTime).toInt()
            view.requestLayout()
        }
    }

    override fun willChangeBounds(): Boolean {
        return true
    }
}
