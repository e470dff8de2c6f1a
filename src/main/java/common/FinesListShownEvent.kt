package common

/**
 * Posted when a fines list is shown.
 */
class FinesListShownEvent
