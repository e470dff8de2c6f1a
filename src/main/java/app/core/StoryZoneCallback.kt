/*
 * Implemented by a story page; ZoneTouchListener calls these from the touch stream of one zone.
 */
package app.core

/**
 * What a touch zone of a story page reports: a tap, a swipe down, a long press, and the finger
 * going down and up.
 */
interface StoryZoneCallback {
    fun onTap()

    fun onSwipeDown()

    fun onLongPress()

    fun onPress()

    fun onRelease()
}
