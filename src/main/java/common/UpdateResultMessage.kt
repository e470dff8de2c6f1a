package common

/**
 * Event bus message of the older OSAGO calculator: the data of the request changed on another step,
 * so the result page calculates again.
 */
class UpdateResultMessage
