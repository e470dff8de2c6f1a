/*
 * Wraps a blocking Retrofit call so callers get an ApiResult instead of an exception.
 */
package app.core

import com.google.gson.JsonParseException
import org.fenromex.data.result.DataError
import retrofit2.Call
import retrofit2.Response
import java.io.IOException

/**
 * Runs a server call on the calling thread: Success holds the HTTP response (whatever its status),
 * Failure tells why no response came: IO_PROBLEM for a network failure, JSON_PROBLEM for an answer
 * that could not be read, UNDEFINED for anything else.
 */
class ApiCaller {

    /**
     * call.execute blocks, so this must run off the main thread; a Call can be executed only once.
     */
    fun <T> execute(call: Call<T>): ApiResult<Response<T>> =
        try {
            ApiResult.Success(call.execute())
        } catch (e: IOException) {
            ApiResult.Failure(DataError.Request.IO_PROBLEM)
        } catch (e: JsonParseException) {
            ApiResult.Failure(DataError.Request.JSON_PROBLEM)
        } catch (e: Exception) {
            ApiResult.Failure(DataError.Request.UNDEFINED)
        }
}
