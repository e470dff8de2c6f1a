/*
 * Lists the stores a purchase can come from; both toString and the JSON names give the constant's
 * own text.
 */
package ru.fenromex.analytics.purchases.network.backend.models

import com.squareup.moshi.Json

enum class Store(val value: String) {
    @Json(name = "Apple")
    Apple("Apple"),

    @Json(name = "Google")
    Google("Google"),

    @Json(name = "Tinkoff")
    Tinkoff("Tinkoff");

    override fun toString(): String = value

    companion object {

    }
}
