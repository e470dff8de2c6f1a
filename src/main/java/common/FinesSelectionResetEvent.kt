package common

/**
 * Posted when the selection of fines to pay must be rebuilt from the list (fines lists rebuild it on the main thread).
 */
class FinesSelectionResetEvent
