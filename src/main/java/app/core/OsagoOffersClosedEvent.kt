package app.core

/**
 * Posted when the offers screen closes to start a new calculation in the browser.
 */
class OsagoOffersClosedEvent
