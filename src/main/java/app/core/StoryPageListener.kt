/*
 * A single callback, onBecomeVisible, that a story page implements for its host to call.
 */
package app.core

/**
 * A story page that is told when the time of its current post has run out.
 */
interface StoryPageListener {
    fun onBecomeVisible()
}
