package org.fenromex.data.profile

import com.google.gson.annotations.SerializedName
import org.fenromex.data.CommonAnswer

/**
 * Ответ сервера при авторизации
 *
 * @property message  сообщение с сервера
 */
data class AuthAnswer(
    @SerializedName("message")
    val message: String?
) : CommonAnswer()
