/*
 * Two static exits used from Java screens: one brings back the main activity on its insurance
 * page, the other resets the calculation held by OsagoHelper and opens its car step.
 */
package common

import android.app.Activity
import android.content.Intent
import main.java.org.fenromex.utils.osago.calculation.CalculationRequest
import org.fenromex.ui.activity.MainActivity
import org.fenromex.utils.helper.OsagoHelper

/**
 * Ways out of the older OSAGO calculator's order screens: back to the main screen's insurance page,
 * or into a new calculation from its first step.
 */
object OsagoNavigator {
    /** The main screen's page of insurance (page 3), over any screens above it */
    @JvmStatic
    fun openMain(activity: Activity) {
        val intent = Intent(activity, MainActivity::class.java)
        intent.putExtra("open_page", 3)
        // With CLEAR_TOP an existing main activity in the task is brought forward, and the screens
        // above it are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        activity.startActivity(intent)
    }

    /** A new calculation: the request starts over and its car step opens */
    @JvmStatic
    fun openNewCalculation(activity: Activity) {
        val helper = OsagoHelper.getInstance(activity)
        // The reset comes first, so the car step opens on a cleared request.
        helper.resetLastCalc()
        helper.openStep(activity, CalculationRequest.RequestStep.Auto)
    }
}
