package app.core

/**
 * Posted when the user marks a fine (paid, mistake...), so lists showing it can refresh.
 */
class FineMarkChangedEvent
