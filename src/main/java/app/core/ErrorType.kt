package app.core

/**
 * What a failed request carries: a local cause (DataError.Request) or the server's error
 * (ServerError).
 */
interface ErrorType
