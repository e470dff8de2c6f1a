package org.fenromex.data

/**
 * Only autoServiceResponse must be given; status starts at 0 and error at an empty string.
 */
data class AutoServicesAnswer(
    var autoServiceResponse: AutoServiceResponse?, // Объект ответа с сервисами
    var status: Int = 0,                           // Код статуса
    var error: String? = ""                        // Сообщение об ошибке (если есть)
)
