/*
 * Tracks a payment request through two steps, with status, last error and the payment response.
 */
package main.java.org.fenromex.utils.osago.insapp.api.data.payment

class InsappPaymentAnswer(
    var step: Int = STEP_CREATE,
    var status: Int = 0,
    var error: String? = "",
    var insappPaymentResponse: InsappPaymentResponse?
) {

    /**
     * Clears error; every step, even an unknown one, becomes 2.
     */
    fun goToNextStep() {
        error = ""
        step = when (step) {
            STEP_CREATE -> STEP_GET
            else -> STEP_GET
        }
    }

    companion object {
        const val STEP_CREATE = 1
        const val STEP_GET = 2
    }
}
