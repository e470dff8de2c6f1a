package app.core

/**
 * Posted by the stories screen when the story at [position] is shown. [needReport] is false for
 * the first story shown and after an automatic move to the next story; [swiped] is true when
 * the move went forward.
 */
class StoryPageSelectedEvent(val position: Int, val needReport: Boolean, val swiped: Boolean)
