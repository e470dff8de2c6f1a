/*
 * Reads the network operator name from the TelephonyManager system service and turns every failure
 * into null.
 */
package app.core

import android.content.Context
import android.telephony.TelephonyManager

/**
 * The mobile carrier the device is registered with, for support tickets.
 */
object CarrierInfo {

    /** The carrier's name, or null when there is no telephony or it is unknown. */
    @JvmStatic
    fun getCarrierName(context: Context): String? {
        // If the context has no telephony service, or returns an object of another type, the
        // method returns null before any query.
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return null
        // Any exception thrown by the query becomes null, so callers only ever handle the null
        // case.
        return try {
            manager.networkOperatorName
        } catch (e: Exception) {
            null
        }
    }
}
