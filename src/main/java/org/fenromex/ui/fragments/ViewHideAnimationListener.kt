/*
 * Marks the held view GONE when the animation it listens to ends, leaving the start and repeat
 * callbacks empty.
 */
package org.fenromex.ui.fragments

import android.view.View
import android.view.animation.Animation

class ViewHideAnimationListener(private val view: View) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        view.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}
