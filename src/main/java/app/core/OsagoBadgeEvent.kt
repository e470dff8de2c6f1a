package app.core

/**
 * Posted on the event bus when the insurance tab's badge may have to change.
 */
class OsagoBadgeEvent
