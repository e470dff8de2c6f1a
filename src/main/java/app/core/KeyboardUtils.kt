/*
 * Animates views opening and closing by changing their layout height frame by frame, and shows,
 * hides or watches the soft keyboard through InputMethodManager. Collapsing shrinks a view from
 * its current measured height to zero, then hides it or hands off to a callback. Expanding first
 * measures a target height, then grows the view from one pixel up to that height before releasing
 * it to WRAP_CONTENT. Both animation durations grow with the height being animated, so taller
 * views move for longer.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {

    @JvmStatic
    fun collapse(v: View, duration: Int) {
        animateCollapse(v, duration)
    }

    interface AnimationCallback {
        fun onFinished()
    }

    @JvmStatic
    fun animateCollapse(view: View, duration: Int, callback: AnimationCallback? = null) {
        try {
            // The starting height is read once; at interpolatedTime 0.25, a 200 px view is set to
            // 200 - 50 = 150 px.
            val initialHeight = view.measuredHeight
            val anim = object : Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                    // The final frame does not set the height to zero; with no callback the view
                    // is hidden instead, and with a callback the caller decides what happens.
                    if (interpolatedTime == 1f) {
                        // onAnimationEnd invokes the callback once the animation finishes.
                        if (callback == null) {
                            view.visibility = View.GONE
                        }
                    } else {
                        view.layoutParams.height =
                            initialHeight - (initialHeight * interpolatedTime).toInt()
                        view.requestLayout()
                    }
                }

                override fun willChangeBounds(): Boolean {
                    return true
                }
            }
            // Duration is the requested milliseconds plus the height in dp: 200 ms for a 300 px
            // view at density 2.0 gives 200 + 150 = 350 ms.
            anim.duration =
                duration.toLong() + (initialHeight / view.context.resources.displayMetrics.density).toInt()
                    .toLong()
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    callback?.onFinished() ?: run {
                        view.visibility = View.GONE
                    }
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            view.startAnimation(anim)
        } catch (e: java.lang.Exception) {
            callback?.onFinished() ?: run {
                view.visibility = View.GONE
            }
        }
    }

    @JvmStatic
    fun expand(v: View, duration: Int) {
        animateExpand(v, v, duration)
    }

    @JvmStatic
    fun animateExpand(v: View, measuredView: View, duration: Int) {
        val targetHeight = measureHeight(measuredView)
        animateHeight(v, duration, targetHeight)
    }

    @JvmStatic
    fun hideKeyboard(context: Context, view: View) {
        // A NullPointerException here is swallowed, leaving the keyboard as it was.
        try {
            val inputMethodManager =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        } catch (e: NullPointerException) {
        }
    }

    @JvmStatic
    fun showKeyboard(context: Context, view: View) {
        try {
            // Focus is requested first so that showSoftInput has a focused view to target.
            view.requestFocus()
            val inputMethodManager =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(view, 0)
        } catch (e: NullPointerException) {
        }
    }

    /**
     * Calls listener with true when the soft keyboard opens and false when it closes, until the
     * activity is destroyed (see KeyboardListenerRegistry).
     */
    @JvmStatic
    fun setKeyboardVisibilityListener(activity: Activity, listener: (Boolean) -> Unit) {
        KeyboardListenerRegistry.register(activity) { isOpen -> listener(isOpen) }
    }

    /**
     * Fades the view in from transparent over duration milliseconds, e.g. an error text that has
     * just been made visible.
     */
    @JvmStatic
    fun animateView(view: View, duration: Int) {
        view.alpha = 0f
        view.animate().alpha(1f).setDuration(duration.toLong()).start()
    }

    private fun animateHeight(view: View, duration: Int, targetHeight: Int) {
        // Starting at 1 px and making the view visible before the animation starts means the first
        // frame shows it nearly collapsed rather than at its old height.
        view.layoutParams.height = 1
        view.visibility = View.VISIBLE
        val a: Animation = HeightAnimation(
            view, targetHeight
        )
        // Unlike collapse, the requested duration is added to the pixel height before dividing by
        // density: a 300 px target with duration 200 at density 2.0 gives (300 + 200) / 2.0 = 250
        // ms.
        a.duration = ((targetHeight + duration) / view.context.resources.displayMetrics.density).toLong()
        view.startAnimation(a)
    }

    /**
     * Grows the view linearly from 0 to targetHeight; on the final frame the height becomes
     * WRAP_CONTENT, so later content changes can still resize the view.
     */
    private class HeightAnimation(
        private val view: View,
        private val targetHeight: Int
    ) : Animation() {

        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            view.layoutParams.height =
                if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else {
                    (targetHeight * interpolatedTime).toInt()
                }
            view.requestLayout()
        }

        override fun willChangeBounds(): Boolean {
            return true
        }

    }

    private fun measureHeight(view: View): Int {
        // Width matches the parent when it is laid out; height is unconstrained
        val parentWidth = (view.parent as? View)?.width ?: 0
        // A parent width of 0, or a parent that is not a View, switches the width spec to
        // UNSPECIFIED, so the view is measured at its natural width.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(
                parentWidth,
                if (parentWidth > 0) View.MeasureSpec.EXACTLY else View.MeasureSpec.UNSPECIFIED
            ),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        return view.measuredHeight
    }
}
