/*
 * Tracks an OSAGO request through numbered steps 1 to 4, with status, last error and the two
 * responses.
 */
package main.java.org.fenromex.utils.osago.insapp.api.data.offers

class InsappOsagoAnswer(
    var step: Int = STEP_CREATE,
    var status: Int = 0,
    var error: String? = "",
    var applicationResponse: InsappApplicationResponse?,
    var offersResponse: InsappOfferResponse?,
) {

    /**
     * Clears error, then advances; steps 3, 4 and unknown values all become 4.
     */
    fun goToNextStep() {
        error = ""
        step = when (step) {
            STEP_CREATE -> STEP_APPLICATION
            STEP_APPLICATION -> STEP_SEND_TO_INSURES
            else -> STEP_GET_OFFERS
        }
    }

    companion object {
        const val STEP_CREATE = 1
        const val STEP_APPLICATION = 2
        const val STEP_SEND_TO_INSURES = 3
        const val STEP_GET_OFFERS = 4
    }
}
