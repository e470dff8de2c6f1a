/*
 * Holds the OSAGO settings with a default for every field, so OsagoConfig() alone gives a complete
 * config, and exposes four fields under other names.
 */
package app.core

/** OSAGO part of the remote settings (SharingData.fromJson); the store reads it through limit, extras, details, enabled. */
class OsagoConfig(
    val disabled: Boolean = false,
    val clearTimestamp: Long = 3600L,
    val kbmUrl: String = "",
    val onlyMoscow: Boolean = true,
    val canSkippingTO: Boolean? = true,
    val contest: OsagoContest = OsagoContest("", -1L, -1L, ""),
    val provider: String = "",
    val companiesId: HashMap<*, *> = HashMap<Any, Any>(),
    val autoDataSource: String = "",
    val previousPolicy: Boolean? = true,
    val checkOsagoInfo: Boolean? = true
) {
    /**
     * limit has the same value as clearTimestamp, which is 3600 by default.
     */
    val limit: Long get() = clearTimestamp
    val extras: HashMap<*, *> get() = companiesId
    val details: String get() = provider
    /**
     * enabled is the negation of disabled, so the default config is enabled. The declared type is
     * nullable, but this getter never returns null.
     */
    val enabled: Boolean? get() = !disabled
}

/** A contest shown on the OSAGO screens; -1 marks an unset begin or end. */
class OsagoContest(var id: String, var begin: Long, var end: Long, var winnerUrl: String)
