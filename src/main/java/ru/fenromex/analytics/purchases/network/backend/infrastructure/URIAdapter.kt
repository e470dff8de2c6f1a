/*
 * Moshi adapter carrying URI values as JSON strings; URI.create throws IllegalArgumentException on
 * invalid syntax.
 */
package ru.fenromex.analytics.purchases.network.backend.infrastructure

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.net.URI

class URIAdapter {
    @FromJson
    fun fromJson(s: String): URI =
        URI.create(s)

    @ToJson
    fun toJson(uri: URI): String =
        uri.toString()
}
