/*
 * Lists the purchase kinds used in backend JSON. For each constant, the Moshi name and the value
 * equal its own name, and toString returns that value, so printing gives the wire text.
 */
package ru.fenromex.analytics.purchases.network.backend.models

import com.squareup.moshi.Json

enum class Purchase(val value: String) {
    @Json(name = "Free")
    Free("Free"),

    @Json(name = "Trial")
    Trial("Trial"),

    @Json(name = "MonthSubscription")
    MonthSubscription("MonthSubscription"),

    @Json(name = "YearSubscription")
    YearSubscription("YearSubscription"),

    @Json(name = "Lifetime")
    Lifetime("Lifetime"),

    @Json(name = "Pro")
    Pro("Pro");

    override fun toString(): String = value

    companion object {

    }
}
