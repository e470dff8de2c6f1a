package app.core

/**
 * Posted when a car's plate number was changed: the number and its region.
 */
class CarNumberChangedEvent(val number: String?, val region: String?)
