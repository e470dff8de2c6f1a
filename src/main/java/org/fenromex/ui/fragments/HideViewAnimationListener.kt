/*
 * Animation listener that sets the given view to GONE once the animation ends; start and repeat
 * events are ignored.
 */
package org.fenromex.ui.fragments

import android.view.View
import android.view.animation.Animation

class HideViewAnimationListener(private val view: View) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        view.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}
