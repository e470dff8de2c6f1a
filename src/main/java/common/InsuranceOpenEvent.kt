package common

/**
 * Posted on the event bus when the insurance tab opens.
 */
class InsuranceOpenEvent
