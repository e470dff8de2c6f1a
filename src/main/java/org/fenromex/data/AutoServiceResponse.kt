package org.fenromex.data

/**
 * status defaults to 0; services has no default, so callers must pass it, possibly null.
 */
data class AutoServiceResponse(
    var status: Int? = 0,           // Код ответа
    var services: ArrayList<ServiceItem>?   // Список автосервисов
)
