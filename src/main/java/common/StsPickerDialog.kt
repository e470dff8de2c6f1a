/*
 * Opens a list of the user's saved cars and, on a choice, hands that car's STS number and plate to
 * the calculator screen through setStsAndNumber.
 */
package common

import androidx.appcompat.app.AlertDialog
import main.java.org.fenromex.ui.osago.ActivityOsagoAuto
import org.fenromex.data.MyFinesUserData
import org.fenromex.data.items.doc_info.DocInfoAdv
import org.fenromex.R

/**
 * Choice of one of the user's saved cars on the car step of the older OSAGO calculator: its STS
 * number and licence plate fill the document and plate fields. Without saved cars nothing is shown.
 */
object StsPickerDialog {
    @JvmStatic
    fun show(activity: ActivityOsagoAuto) {
        val cars = MyFinesUserData.loadCars(activity)
        if (cars.isEmpty()) return
        // Labels are the name with the number in brackets, e.g. "Home (123)", or just the number
        // where the name is empty.
        val names = cars.map { car ->
            if (StringHelper.isEmpty(car.name)) car.number else car.name + " (" + car.number + ")"
        }.toTypedArray()
        AlertDialog.Builder(activity)
            .setTitle(R.string.OsagoStsPickerTitle)
            .setItems(names) { _, which ->
                val car = cars[which]
                // Only the extended document type carries a full plate; any other car gives an
                // empty plate.
                val plate = if (car is DocInfoAdv) StringHelper.emptyIfNull(car.fullCarNumber) else ""
                activity.setStsAndNumber(StringHelper.emptyIfNull(car.number), plate)
            }
            .show()
    }
}
