package app.core

/**
 * Posted to close the fines list screens that are open (they finish on it).
 */
class FinishEvent
