package common

/**
 * Posted when the bailiffs' (FSSP) data of the fines has been updated, so that open fines lists redraw.
 */
class FsspUpdatedEvent
