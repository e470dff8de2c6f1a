/*
 * An event carrying a device id, with null replaced by an empty string so subscribers need no null
 * check.
 */
package app.core

/**
 * Posted when the short device id is known (an empty string when none was given).
 */
class DeviceIdEvent(shortId: String?) {

    val shortId: String = shortId ?: ""
}
