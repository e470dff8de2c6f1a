package app.core

/**
 * Posted on the event bus when the support chat screen has been opened.
 */
class ChatOpenEvent
