/*
 * Gson reply to the token request; the token may be null.
 */
package org.fenromex.data.profile

import com.google.gson.annotations.SerializedName
import org.fenromex.data.CommonAnswer

data class TokenAnswer(
    @SerializedName("token") val token: String?
) : CommonAnswer()
