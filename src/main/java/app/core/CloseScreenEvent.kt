package app.core

/**
 * Posted to close the document forms that are open (they finish on it).
 */
class CloseScreenEvent
