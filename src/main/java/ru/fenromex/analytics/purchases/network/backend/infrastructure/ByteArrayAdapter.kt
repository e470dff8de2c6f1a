package ru.fenromex.analytics.purchases.network.backend.infrastructure

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import o.CharsetHolder

class ByteArrayAdapter {
    @FromJson
    fun fromJson(data: String): ByteArray {
        return data.toByteArray(CharsetHolder.charset)
    }

    @ToJson
    fun toJson(data: ByteArray): String {
        return String(data, CharsetHolder.charset)
    }
}
