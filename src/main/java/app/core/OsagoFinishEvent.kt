package app.core

/**
 * Posted when the user leaves the OSAGO offers for the main page after a prolongation check
 * (ActivityOsagoOffer's continue button).
 */
class OsagoFinishEvent
