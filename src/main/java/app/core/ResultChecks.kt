/*
 * Maps an error to a code and a user message with a single when over the error's type.
 */
package app.core

import android.content.Context
import org.fenromex.R
import org.fenromex.data.result.DataError
import org.fenromex.data.result.ServerError

/**
 * Turns a request's error into the pair the screens report and show: first the error's code (the
 * server's code, or the local error's name), second the text for the user (the server's text, or
 * a general text for local errors).
 */
object ResultChecks {

    /**
     * Example: ServerError(500, "") gives ("500", server_unavailable text).
     * DataError.Request.IO_PROBLEM gives its name and NetworkMistakeDescCommon, and other Request
     * errors get server_unavailable. Any other error type gives a null code.
     */
    @JvmStatic
    fun getErrorInfo(context: Context, error: ErrorType): Pair<String?, String?> {
        return when (error) {
            is ServerError -> Pair(
                error.code.toString(),
                if (error.message.isNullOrEmpty()) context.getString(R.string.server_unavailable) else error.message
            )
            is DataError.Request -> Pair(
                error.name,
                context.getString(
                    if (error == DataError.Request.IO_PROBLEM) R.string.NetworkMistakeDescCommon
                    else R.string.server_unavailable
                )
            )
            else -> Pair(null, context.getString(R.string.server_unavailable))
        }
    }
}
