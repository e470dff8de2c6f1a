/*
 * Each event goes first to onTouch's own down and up handling and then to a GestureDetector, so
 * onRelease runs before the onTap or onSwipeDown raised by the same up event.
 */
package app.core

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * Turns the touches of a story zone into [StoryZoneCallback] calls: onPress when the finger goes
 * down, onRelease when it goes up, plus onTap, onLongPress or onSwipeDown for the gesture made.
 */
class ZoneTouchListener(context: Context, private val callback: StoryZoneCallback) : View.OnTouchListener {

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true from onDown is what lets the detector go on to report taps and flings for
        // this gesture.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            callback.onTap()
            return true
        }

        // After a long press the detector reports no tap on release.
        override fun onLongPress(e: MotionEvent) {
            callback.onLongPress()
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // The first event can be null, in which case no swipe is reported.
            val start = e1 ?: return false
            val dy = e2.y - start.y
            // A mostly vertical move downwards closes the story.
            if (dy > 0 && abs(dy) > abs(e2.x - start.x)) {
                callback.onSwipeDown()
                return true
            }
            return false
        }
    })

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> callback.onPress()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> callback.onRelease()
        }
        detector.onTouchEvent(event)
        // Consuming every event keeps later moves and the up event coming to this listener.
        return true
    }
}
