/*
 * Holds one check answer in LiveData for the extra data step. checkCar stores the car and calls
 * startCheck, which writes the answer at once. The flags only record whether a check started or
 * was skipped, and as ViewModel state they outlive activity recreation.
 */
package common

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import main.java.org.fenromex.utils.osago.car.OsagoAutoCompany
import main.java.org.fenromex.utils.osago.insapp.api.data.cardata.OsagoInsappCheckCarAnswer

/**
 * Check whether the insurance partner (insapp) insures the car, for the older OSAGO calculator's
 * extra data step. The tree holds no address of the partner's check request, so a check answers at
 * once (status 1) with an inactive company: the partner is not offered and the calculation goes on
 * with the other companies.
 */
class InsappCarModel(application: Application) : AndroidViewModel(application) {

    private val result = MutableLiveData<OsagoInsappCheckCarAnswer>()
    private var brand = ""
    private var model = ""
    private var checkStarted = false
    private var checkSkipped = false

    fun checkResult(): LiveData<OsagoInsappCheckCarAnswer>? = result

    fun isCheckStarted(): Boolean = checkStarted

    fun isCheckSkipped(): Boolean = checkSkipped

    fun setCheckSkipped(skipped: Boolean) {
        checkSkipped = skipped
    }

    /** Remembers the car and starts its check; the answer comes through the returned data */
    fun checkCar(brand: String, model: String): LiveData<OsagoInsappCheckCarAnswer>? {
        this.brand = brand
        this.model = model
        startCheck(false)
        return result
    }

    /** Checks the remembered car; without force a check that has answered is kept */
    fun startCheck(force: Boolean) {
        // For example, checkCar for one car and then checkCar for another keeps the first answer,
        // with the first car's brand and model; only force, or a cancelCheck in between, writes
        // the second.
        if (checkStarted && result.value != null && !force) return
        checkStarted = true
        val company = OsagoAutoCompany.createInsappCompany()
        company.active = false
        company.brand = brand
        company.model = model
        // setValue, so checks must start on the main thread.
        result.value = OsagoInsappCheckCarAnswer(company, 1, "")
    }

    fun cancelCheck() {
        // Only the flag is cleared; the old answer stays until the next startCheck replaces it.
        checkStarted = false
    }
}
