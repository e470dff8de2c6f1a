/*
 * Moshi adapter carrying UUID values as JSON strings; malformed text makes UUID.fromString throw
 * IllegalArgumentException.
 */
package ru.fenromex.analytics.purchases.network.backend.infrastructure

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.util.UUID

class UUIDAdapter {
    @FromJson
    fun fromJson(s: String): UUID =
        UUID.fromString(s)

    @ToJson
    fun toJson(uuid: UUID): String =
        uuid.toString()
}
