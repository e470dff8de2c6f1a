package common

/**
 * Event bus message of the older OSAGO calculator: a fast calculation has been handed over to the
 * full one.
 */
class FullCalculationEvent
