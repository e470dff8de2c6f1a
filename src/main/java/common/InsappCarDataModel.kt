/*
 * Holds the last car data answer in LiveData that the screen observes, read-only, through
 * getCarData. loadCarData keeps an answer of status 2 and otherwise goes through reloadCarData,
 * which clears canceled and writes a new answer at once.
 */
package common

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import main.java.org.fenromex.utils.osago.insapp.api.data.cardata.InsappCarDataAnswer

/**
 * Car data by licence plate from the insurance partner (insapp) for the older OSAGO calculator.
 * The tree holds no address of the partner's car data request, so every lookup ends with status
 * -1 (no data), after which the screen goes on with the plate alone.
 */
class InsappCarDataModel(application: Application) : AndroidViewModel(application) {

    private val carData = MutableLiveData<InsappCarDataAnswer>()
    private var canceled = false

    fun getCarData(): LiveData<InsappCarDataAnswer> = carData

    fun setCanceled(canceled: Boolean) {
        this.canceled = canceled
    }

    fun loadCarData(licensePlate: String?) {
        if (carData.value?.status == 2) return
        reloadCarData(licensePlate)
    }

    fun reloadCarData(licensePlate: String?) {
        canceled = false
        // setValue, so this must run on the main thread; active observers get the answer before
        // the call returns.
        carData.value = InsappCarDataAnswer(InsappCarDataAnswer.STEP_CREATE, -1, "", null)
    }
}
