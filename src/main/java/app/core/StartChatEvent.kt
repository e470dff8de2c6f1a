package app.core

/**
 * Posted on the event bus to start the support chat at the main screen's next resume.
 */
class StartChatEvent
