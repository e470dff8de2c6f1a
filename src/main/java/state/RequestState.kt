/*
 * Marker states that a screen moves through for one request: Idle or Empty before it, Loading
 * during it, then Success or Error. Empty extends Idle and Success and Error are open, so an "is"
 * check on a base class also matches its subclasses.
 */
package state

import app.core.ErrorType

/**
 * State of a request as a screen shows it: Idle (nothing asked yet; Empty is the same for a
 * token), Loading, then the request's result (an app.core.ApiResult): Success with the answer or
 * Error with what went wrong.
 */
interface RequestState {

    open class Idle : RequestState

    class Empty : Idle()

    class Loading : RequestState

    /** data: the answer; ApiResult.Success gives it its type. */
    open class Success(open val data: Any?) : RequestState

    open class Error(val error: ErrorType) : RequestState
}
