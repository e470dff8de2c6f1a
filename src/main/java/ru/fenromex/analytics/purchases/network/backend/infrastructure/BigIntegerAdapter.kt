/*
 * Moshi adapter carrying BigInteger values as JSON strings, so digits beyond Long range stay
 * exact.
 */
package ru.fenromex.analytics.purchases.network.backend.infrastructure

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.math.BigInteger

class BigIntegerAdapter {
    /**
     * Malformed digits make the constructor throw NumberFormatException.
     */
    @FromJson
    fun fromJson(value: String) =
        BigInteger(value)

    @ToJson
    fun toJson(value: BigInteger) =
        value.toString()
}
