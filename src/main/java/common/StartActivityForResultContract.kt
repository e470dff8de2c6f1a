/*
 * Wraps the platform StartActivityForResult contract and passes both intent creation and result
 * parsing straight to it, so it launches any intent and returns the result code with its data. The
 * companion holds two static checks that Java code calls through JvmStatic.
 */
package common

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import app.core.StringUtils
import main.java.org.fenromex.utils.osago.calculation.Owner

/**
 * The older OSAGO calculator's owner step: starts a step for its result (as the platform's
 * StartActivityForResult does) and holds the checks of the insurer that step opens.
 */
class StartActivityForResultContract : ActivityResultContract<Intent, ActivityResult>() {
    private val contract = ActivityResultContracts.StartActivityForResult()

    override fun createIntent(context: Context, input: Intent): Intent = contract.createIntent(context, input)

    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult = contract.parseResult(resultCode, intent)

    companion object {
        /**
         * True when the step was started for its result, as the calculator starts each step (so
         * the insurer step hands its data back to the owner step).
         */
        @JvmStatic
        fun isFromDagger(): Boolean = true

        /** The insurer's own data is all given: names, birth date, gender and passport */
        @JvmStatic
        fun isInsurerFilled(insurer: Owner): Boolean =
            !StringUtils.isEmpty(insurer.lastname) && !StringUtils.isEmpty(insurer.firstname) &&
                !StringUtils.isEmpty(insurer.middlename) && !StringUtils.isEmpty(insurer.birthdate) &&
                !StringUtils.isEmpty(insurer.gender) && insurer.isPassportValid() &&
                !StringUtils.isEmpty(insurer.passportDate) && !StringUtils.isEmpty(insurer.passportIssuedBy) &&
                !StringUtils.isEmpty(insurer.passportCode)
    }
}
