/*
 * Lets request results flow wherever a RequestState is expected, while keeping Success, Error and
 * Failure apart.
 */
package app.core

import state.RequestState

/**
 * Result of a server request: Success with the answer (data, also named response), Error with the
 * server's or a local error, Failure when the call itself failed (no connection, unreadable
 * answer). Each result is also the last RequestState of that request.
 */
interface ApiResult<out T> : RequestState {

    class Success<out T>(override val data: T) : RequestState.Success(data), ApiResult<T> {
        val response: T
            get() = data
    }

    /**
     * Error and Failure share RequestState.Error; only an ApiResult type check tells a failed call
     * from an error answer.
     */
    class Error(error: ErrorType) : RequestState.Error(error), ApiResult<Nothing>

    class Failure(error: ErrorType) : RequestState.Error(error), ApiResult<Nothing>
}
