package org.fenromex.data.profile

import com.google.gson.annotations.SerializedName
import org.fenromex.data.CommonAnswer

/**
 * Ответ сервера с профилем пользователя
 *
 * @property profile профиль пользователя
 */
data class ProfileAnswer(
    @SerializedName("profile")
    val profile: Profile?
) : CommonAnswer() {

    /**
     * Проверка 1) успешность 2) профиль пришел от сервера
     * @return Boolean
     */
    fun isSuccessAnswer(): Boolean = isSuccess() && profile != null
}
