package app.core

/**
 * Posted when the user confirms that the shown fine has been paid; the fine's screen marks it paid.
 */
class PaidStatusEvent
