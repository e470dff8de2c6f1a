package common

/**
 * Event bus message of the older OSAGO calculator: the calculation run has ended, with [success] or
 * not. Open calculator screens close on it (the result page stays open on a failure).
 */
class ResultEvent(val isSuccess: Boolean)
