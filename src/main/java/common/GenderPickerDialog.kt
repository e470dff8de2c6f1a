/*
 * showGenderPicker only forwards the activity and tag to CalculationGenderFragment.show; Listener
 * gives the shape of the answer, with the tag telling which field it belongs to.
 */
package common

import androidx.appcompat.app.AppCompatActivity

/**
 * The gender choice of the older OSAGO calculator's owner step (see CalculationGenderFragment).
 */
object GenderPickerDialog {
    interface Listener {
        /** gender is the shown name of the chosen gender, tag the field the choice was opened for */
        fun onGenderSelected(gender: String, tag: Int)
    }

    @JvmStatic
    fun showGenderPicker(activity: AppCompatActivity, tag: Int) {
        CalculationGenderFragment.show(activity, tag)
    }
}
