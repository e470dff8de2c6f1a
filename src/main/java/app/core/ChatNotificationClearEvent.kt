package app.core

/**
 * Posted on the event bus when the unread support chat messages have been seen, so that the new message mark is cleared.
 */
class ChatNotificationClearEvent
