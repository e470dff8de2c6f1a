/*
 * Picks between the answer's own text and a formatted fallback in a single expression.
 */
package common

import android.content.Context
import org.fenromex.R

/**
 * Text for an error of the older OSAGO calculator's calculation answer: the server's own text, or
 * the common server error with its code when the server sent none.
 */
object CalculationErrorHelper {
    /**
     * The fallback fills the format with errorCode, e.g. code 500 with no server text gives the
     * common error text carrying 500.
     */
    @JvmStatic
    fun getErrorMessage(context: Context, errorCode: Int, errorText: String?): String =
        if (!StringHelper.isEmpty(errorText)) errorText!!
        else context.getString(R.string.CommonServerErrorFormat, errorCode)
}
