package common

/**
 * Event bus message of the older OSAGO calculator: a city was chosen on the city step.
 */
class CitySelectedEvent
