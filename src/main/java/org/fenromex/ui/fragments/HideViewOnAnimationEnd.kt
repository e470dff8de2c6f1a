/*
 * Listens to an animation and hides the held view with GONE when it finishes; start and repeat
 * callbacks do nothing.
 */
package org.fenromex.ui.fragments

import android.view.View
import android.view.animation.Animation

class HideViewOnAnimationEnd(private val view: View) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        view.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}
