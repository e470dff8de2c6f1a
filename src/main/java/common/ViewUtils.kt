/*
 * Helpers that each wrap one view or system call, ignoring a null context or view where the
 * parameters allow one.
 */
package common

import android.content.Context
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

/**
 * Small view actions: fades, the soft keyboard, click listeners, toasts and the view position
 * and scale properties. An object, so a screen can also keep it in a value and call it from
 * there; Java calls the same members statically.
 */
object ViewUtils {

    /**
     * Fades the view out over duration ms and then runs onEnd, which usually hides it. With
     * fillAfter the view stays transparent after the fade; without it, it shows again unless onEnd
     * hides it.
     */
    @JvmStatic
    @JvmOverloads
    fun fadeOut(view: View, duration: Long, onEnd: Runnable? = null, fillAfter: Boolean = true) {
        val animation = AlphaAnimation(1f, 0f)
        animation.duration = duration
        animation.fillAfter = fillAfter
        // onEnd runs after the last frame, whether or not fillAfter keeps the view transparent.
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                onEnd?.run()
            }
        })
        view.startAnimation(animation)
    }

    /** Shows the view and fades it in over duration ms. */
    @JvmStatic
    fun fadeIn(view: View, duration: Long) {
        // Made visible first; a hidden view would not show the fade.
        view.visibility = View.VISIBLE
        val animation = AlphaAnimation(0f, 1f)
        animation.duration = duration
        view.startAnimation(animation)
    }

    /** Focuses the field and opens the soft keyboard for it. */
    @JvmStatic
    fun showKeyboard(context: Context?, view: View?) {
        if (context == null || view == null) return
        view.requestFocus()
        // Does nothing if the service isn't an InputMethodManager.
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        // Posted, so the keyboard is asked for once the field has taken the focus.
        view.post { imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT) }
    }

    @JvmStatic
    fun setOnClick(view: View?, listener: View.OnClickListener?) {
        // A null view is ignored; a null listener removes the current one.
        view?.setOnClickListener(listener)
    }

    @JvmStatic
    fun showToast(context: Context?, messageResId: Int) {
        // No toast is shown without a context.
        if (context != null) Toast.makeText(context, messageResId, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showLongToast(context: Context?, messageResId: Int) {
        if (context != null) Toast.makeText(context, messageResId, Toast.LENGTH_LONG).show()
    }

    /**
     * x is the view's left edge plus its translationX.
     */
    @JvmStatic
    fun getX(view: View): Float = view.x

    @JvmStatic
    fun setX(view: View, x: Float) {
        // Setting x changes translationX so the view lands at x, leaving its layout position
        // alone.
        view.x = x
    }

    @JvmStatic
    fun setScaleX(view: View, scale: Float) {
        // Scales around the view's pivot, which is its centre by default.
        view.scaleX = scale
    }

    @JvmStatic
    fun setScaleY(view: View, scale: Float) {
        view.scaleY = scale
    }

    @JvmStatic
    fun setTranslationY(view: View, translation: Float) {
        // Moves only the drawn position; the layout is unchanged.
        view.translationY = translation
    }
}
