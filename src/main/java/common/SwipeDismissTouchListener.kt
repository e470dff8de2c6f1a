/*
 * Handles a sideways drag on one view. On down, velocity tracking starts if the callbacks allow
 * dismissal. On move, the gesture becomes a swipe once it passes the touch slop. On up or cancel,
 * the view either slides out or snaps back. The drag state lives in fields that are cleared after
 * every gesture. A dismissal runs the slide-out first and then the height collapse in
 * performDismiss.
 */
package common

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs

/**
 * Lets a view be swiped away sideways. A swipe past half the view's width, or a fast enough fling,
 * slides it out, shrinks its height to 0 and then calls [Callbacks.onDismiss]; a shorter swipe
 * puts it back.
 */
class SwipeDismissTouchListener(
    private val view: View,
    private val token: Any?,
    private val callbacks: Callbacks
) : View.OnTouchListener {

    interface Callbacks {
        /** Whether the view (with its token) may be swiped away. */
        fun canDismiss(item: Any?): Boolean

        /** Called once the view has been swiped away and collapsed. */
        fun onDismiss(view: View, item: Any?)
    }

    private val slop: Int
    private val minFlingVelocity: Int
    private val maxFlingVelocity: Int
    private val animationTime: Long

    /**
     * Starts below 2, so the real width is read at the first touch, after layout.
     */
    private var viewWidth = 1
    private var downX = 0f
    private var downY = 0f
    private var swiping = false
    /**
     * The slop with the drag's sign, subtracted from the offset so the view doesn't jump by the
     * slop when the swipe starts.
     */
    private var swipingSlop = 0
    private var velocityTracker: VelocityTracker? = null
    private var translationX = 0f

    init {
        val vc = ViewConfiguration.get(view.context)
        slop = vc.scaledTouchSlop
        // The fling minimum is sixteen times the system value.
        minFlingVelocity = vc.scaledMinimumFlingVelocity * 16
        maxFlingVelocity = vc.scaledMaximumFlingVelocity
        animationTime = view.context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
    }

    override fun onTouch(v: View, motionEvent: MotionEvent): Boolean {
        motionEvent.offsetLocation(translationX, 0f)
        if (viewWidth < 2) {
            viewWidth = view.width
        }
        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = motionEvent.rawX
                downY = motionEvent.rawY
                if (callbacks.canDismiss(token)) {
                    velocityTracker = VelocityTracker.obtain().also { it.addMovement(motionEvent) }
                }
                // Returns false, so the view still gets the down for its own press handling.
                // Without a tracker, every later event returns early.
                return false
            }
            MotionEvent.ACTION_UP -> {
                val tracker = velocityTracker ?: return false
                val deltaX = motionEvent.rawX - downX
                tracker.addMovement(motionEvent)
                tracker.computeCurrentVelocity(1000)
                val velocityX = tracker.xVelocity
                val absVelocityX = abs(velocityX)
                val absVelocityY = abs(tracker.yVelocity)
                var dismiss = false
                var dismissRight = false
                // Example: a 400px wide view dragged 220px to the right is past half its width and
                // goes out to the right.
                if (abs(deltaX) > viewWidth / 2 && swiping) {
                    dismiss = true
                    dismissRight = deltaX > 0
                } else if (absVelocityX in minFlingVelocity.toFloat()..maxFlingVelocity.toFloat() &&
                    absVelocityY < absVelocityX && swiping
                ) {
                    // A fling dismisses only when it points the same way as the drag; a drag to
                    // the right that is flung back left snaps back.
                    dismiss = (velocityX < 0) == (deltaX < 0)
                    dismissRight = tracker.xVelocity > 0
                }
                if (dismiss) {
                    view.animate()
                        .translationX(if (dismissRight) viewWidth.toFloat() else -viewWidth.toFloat())
                        .alpha(0f)
                        .setDuration(animationTime)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                performDismiss()
                            }
                        })
                } else if (swiping) {
                    // A swipe that doesn't dismiss animates back into place; a plain tap moved
                    // nothing, so nothing is animated.
                    view.animate().translationX(0f).alpha(1f).setDuration(animationTime).setListener(null)
                }
                // The tracker goes back to the pool and all drag state is cleared for the next
                // gesture.
                tracker.recycle()
                velocityTracker = null
                translationX = 0f
                downX = 0f
                downY = 0f
                swiping = false
            }
            MotionEvent.ACTION_CANCEL -> {
                val tracker = velocityTracker ?: return false
                // A cancelled gesture always snaps back, even after a long drag.
                view.animate().translationX(0f).alpha(1f).setDuration(animationTime).setListener(null)
                tracker.recycle()
                velocityTracker = null
                translationX = 0f
                downX = 0f
                downY = 0f
                swiping = false
            }
            MotionEvent.ACTION_MOVE -> {
                val tracker = velocityTracker ?: return false
                tracker.addMovement(motionEvent)
                val deltaX = motionEvent.rawX - downX
                val deltaY = motionEvent.rawY - downY
                // A swipe begins when the horizontal move exceeds the slop and the vertical move
                // is less than half the horizontal one.
                if (abs(deltaX) > slop && abs(deltaY) < abs(deltaX) / 2) {
                    swiping = true
                    swipingSlop = if (deltaX > 0) slop else -slop
                    // Stops the parent, e.g. a scrolling list, from taking the gesture, and sends
                    // the view a cancel so it drops its own press handling.
                    view.parent?.requestDisallowInterceptTouchEvent(true)
                    val cancelEvent = MotionEvent.obtain(motionEvent)
                    cancelEvent.action = MotionEvent.ACTION_CANCEL or
                            (motionEvent.actionIndex shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    view.onTouchEvent(cancelEvent)
                    cancelEvent.recycle()
                }
                if (swiping) {
                    translationX = deltaX
                    // With a slop of 16 and a drag of 20px, the view moves 4px.
                    view.translationX = deltaX - swipingSlop
                    // Alpha falls linearly to 0 at half the width: a 100px drag on a 400px view
                    // gives 0.5.
                    view.alpha = maxOf(0f, minOf(1f, 1f - 2f * abs(deltaX) / viewWidth))
                    return true
                }
            }
        }
        return false
    }

    private fun performDismiss() {
        val lp = view.layoutParams
        val originalHeight = view.height
        // Shrinks the height to 1 and only then reports the dismissal. Afterwards alpha, offset
        // and height are put back, so the view returns to its normal look if it is kept or reused.
        val animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(animationTime)
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                callbacks.onDismiss(view, token)
                view.alpha = 1f
                view.translationX = 0f
                lp.height = originalHeight
                view.layoutParams = lp
            }
        })
        animator.addUpdateListener { valueAnimator ->
            lp.height = valueAnimator.animatedValue as Int
            view.layoutParams = lp
        }
        animator.start()
    }
}
