package org.fenromex.data.result

import app.core.ErrorType

sealed class DataError {

    /**
     * Both these values and ServerError are ErrorType, so one result can carry either.
     */
    enum class Request: ErrorType {
        IO_PROBLEM,
        //problem (error code) from server
        HTTP_PROBLEM,
        //cannot convert server response to object
        JSON_PROBLEM,
        //something wrong
        UNDEFINED,
        //required parameter is empty
        EMPTY_PARAM,
        //result is empty
        EMPTY_RESULT
    }
}
