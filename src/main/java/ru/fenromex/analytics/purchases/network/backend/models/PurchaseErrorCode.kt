/*
 * Lists result codes from the purchase backend. JSON and toString use the underscored value, such
 * as "INTERNAL_ERROR", while the constant name used when parceling PurchaseResponse is
 * INTERNALERROR.
 */
package ru.fenromex.analytics.purchases.network.backend.models

import com.squareup.moshi.Json

enum class PurchaseErrorCode(val value: String) {
    @Json(name = "SUCCESS")
    SUCCESS("SUCCESS"),

    @Json(name = "INTERNAL_ERROR")
    INTERNALERROR("INTERNAL_ERROR"),

    @Json(name = "NOT_FOUND")
    NOTFOUND("NOT_FOUND"),

    @Json(name = "ALREADY_OWNED")
    ALREADYOWNED("ALREADY_OWNED"),

    @Json(name = "USER_NOT_FOUND")
    USERNOTFOUND("USER_NOT_FOUND");

    override fun toString(): String = value

    companion object {

    }
}
