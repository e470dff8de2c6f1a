package app.core

/**
 * The place of the story card at position in the stories row: offsetX is the card's x on screen,
 * where the open story shrinks to when it closes.
 */
class ChangeCurrentPositionStoryMessage(val offsetX: Int, val position: Int)
