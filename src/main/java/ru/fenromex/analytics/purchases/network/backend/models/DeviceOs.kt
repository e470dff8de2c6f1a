/*
 * Enum of device platforms whose JSON names and toString output both equal the value string.
 */
package ru.fenromex.analytics.purchases.network.backend.models

import com.squareup.moshi.Json

/**
 * Values: iPhone,Android
 */

enum class DeviceOs(val value: String) {

    @Json(name = "iPhone")
    IPhone("iPhone"),

    @Json(name = "Android")
    Android("Android");

    override fun toString(): String = value

    companion object
}
