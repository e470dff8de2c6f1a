package common

/**
 * Posted once the user has set the OSAGO policy date of a car, so that fines lists stop offering the OSAGO banner.
 */
class OsagoDateSetEvent
