package app.core

/**
 * Posted when a fine was found by its order number, so the fines form that led there can close.
 */
class FineFoundEvent
