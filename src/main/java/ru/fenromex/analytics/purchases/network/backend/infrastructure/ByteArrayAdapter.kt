/*
 * Moshi adapter mapping byte arrays to and from JSON strings as UTF-8 text rather than Base64.
 */
package ru.fenromex.analytics.purchases.network.backend.infrastructure

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class ByteArrayAdapter {
    @FromJson
    fun fromJson(data: String): ByteArray {
        return data.toByteArray(Charsets.UTF_8)
    }

    @ToJson
    fun toJson(data: ByteArray): String {
        return String(data, Charsets.UTF_8)
    }
}
