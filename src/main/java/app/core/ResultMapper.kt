/*
 * Wraps one blocking Retrofit call and maps every outcome to an ApiResult without letting an
 * exception escape. The outcomes are an HTTP error, an empty or rejected body, or a thrown
 * exception.
 */
package app.core

import com.google.gson.JsonParseException
import org.fenromex.data.CommonAnswer
import org.fenromex.data.result.DataError
import org.fenromex.data.result.ServerError
import retrofit2.Call
import java.io.IOException

/**
 * Runs a server call on the calling thread and turns its answer into an ApiResult: Success for an
 * answer with status "ok", Error with the server's code and text otherwise (or EMPTY_RESULT for an
 * empty body), Failure when the call itself failed.
 */
class ResultMapper {

    /**
     * execute blocks, so callers must run this off the main thread.
     */
    fun <T : CommonAnswer> toResult(call: Call<T>): ApiResult<T> {
        return try {
            val response = call.execute()
            val body = response.body()
            when {
                // Non-2xx replies keep the HTTP status, e.g. a 503 reply gives a ServerError with
                // code 503.
                !response.isSuccessful -> ApiResult.Error(ServerError(response.code(), response.message()))
                body == null -> ApiResult.Error(DataError.Request.EMPTY_RESULT)
                body.isSuccess() -> ApiResult.Success(body)
                else -> ApiResult.Error(ServerError(body.errorCode ?: 0, body.errorText))
            }
        } catch (e: JsonParseException) {
            // JsonParseException is a RuntimeException, so it must be caught before the last
            // branch or it would come back as UNDEFINED.
            ApiResult.Failure(DataError.Request.JSON_PROBLEM)
        } catch (e: IOException) {
            ApiResult.Failure(DataError.Request.IO_PROBLEM)
        } catch (e: RuntimeException) {
            ApiResult.Failure(DataError.Request.UNDEFINED)
        }
    }
}
