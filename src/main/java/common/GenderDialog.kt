/*
 * Holds only the callback through which the chosen gender and the driver card's number reach the
 * driver step.
 */
package common

/**
 * The older OSAGO calculator's driver step side of the gender choice (see CalculationGenderFragment).
 */
object GenderDialog {
    interface Listener {
        /** gender is the shown name of the chosen gender, indexDriver the driver card's number */
        fun setDriverGender(gender: String, indexDriver: Int)
    }
}
