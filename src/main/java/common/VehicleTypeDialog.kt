/*
 * Lists the vehicle types by their display names and passes the chosen name to the calculator
 * screen.
 */
package common

import androidx.appcompat.app.AlertDialog
import main.java.org.fenromex.ui.osago.ActivityOsagoAuto
import main.java.org.fenromex.utils.osago.calculation.Vehicle
import org.fenromex.R

/**
 * Choice of the vehicle type on the car step of the older OSAGO calculator; the chosen name goes to
 * setVehicleType, which turns it back into the type code.
 */
object VehicleTypeDialog {
    /**
     * This order is the order of the list, and the index of the tapped item points into it.
     */
    private val TYPES = intArrayOf(
        Vehicle.TS_TYPE_AUTO, Vehicle.TS_TYPE_TAXI, Vehicle.TS_TYPE_BUS_SMALL, Vehicle.TS_TYPE_BUS_BIG,
        Vehicle.TS_TYPE_BUS_ROUTE, Vehicle.TS_TYPE_TRUCK_SMALL, Vehicle.TS_TYPE_TRUCK_BIG,
        Vehicle.TS_TYPE_MOTO, Vehicle.TS_TYPE_TROLLEY_BUS, Vehicle.TS_TYPE_TRAMS, Vehicle.TS_TYPE_SPECIAL
    )

    @JvmStatic
    fun show(activity: ActivityOsagoAuto) {
        val names = TYPES.map { Vehicle.getTypeName(activity, it) }.toTypedArray()
        AlertDialog.Builder(activity)
            .setTitle(R.string.OsagoVehicleTypeDialogTitle)
            .setItems(names) { _, which -> activity.setVehicleType(names[which]) }
            .show()
    }
}
