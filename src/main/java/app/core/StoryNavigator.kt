/*
 * Lets a story page ask the screen that hosts it to switch stories.
 */
package app.core

/**
 * The stories screen: moves to the next or the previous story.
 */
interface StoryNavigator {
    fun nextStory()

    fun previousStory()
}
