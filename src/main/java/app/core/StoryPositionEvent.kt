package app.core

/**
 * Posted when the stories screen closes on the story at position, so that the stories row shows
 * that card and tells where it is (ChangeCurrentPositionStoryMessage).
 */
class StoryPositionEvent(val position: Int)
