/*
 * Two static setters for error pictures on a Lottie view; each one replaces whatever the view
 * shows with a drawable.
 */
package common

import com.airbnb.lottie.LottieAnimationView
import org.fenromex.R

/**
 * The picture of an error state: the default one for a failed request, the alternate one for a
 * connection problem. The animation is stopped and a still image is shown.
 */
object ProblemAnimation {

    @JvmStatic
    fun setDefaultAnimation(view: LottieAnimationView) {
        // Stopped first, so a running animation no longer updates the view over the still image.
        view.cancelAnimation()
        view.setImageResource(R.drawable.gibdd_error)
    }

    @JvmStatic
    fun setAlternateAnimation(view: LottieAnimationView) {
        view.cancelAnimation()
        view.setImageResource(R.drawable.ic_no_connect_svg)
    }
}
