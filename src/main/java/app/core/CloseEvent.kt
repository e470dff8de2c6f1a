package app.core

/**
 * Posted to close the screens of a finished flow (they finish on it).
 */
class CloseEvent
