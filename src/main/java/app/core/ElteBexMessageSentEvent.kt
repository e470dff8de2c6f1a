package app.core

/**
 * Posted on the event bus once the user has sent a first message to the support chat.
 */
class ElteBexMessageSentEvent
