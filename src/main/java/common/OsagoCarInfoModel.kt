/*
 * Holds one plate lookup as LiveData: loadCarInfo starts a request only when none is marked as
 * running, while reloadCarInfo always starts one. Each request first publishes a status 2 answer,
 * then hands the call to enqueueAnswer, which builds the final answer into the same LiveData with
 * the CarInsappAnswer constructor.
 */
package common

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.ImageUtils
import main.java.org.fenromex.utils.osago.OsagoRetrofit
import main.java.org.fenromex.utils.osago.car.CarInsappAnswer

/**
 * Looks a car up by its licence plate on the calculator's server (older OSAGO calculator). Answer
 * status: 2 while loading, 1 with the server's response, -1 on a transport error.
 */
class OsagoCarInfoModel(application: Application) : AndroidViewModel(application) {

    private val carInfo = MutableLiveData<CarInsappAnswer>()

    fun getCarInfo(): LiveData<CarInsappAnswer> = carInfo

    /** Starts the lookup unless one is running */
    fun loadCarInfo(licensePlate: String?) {
        // A status 2 answer is the in-flight marker set by reloadCarInfo; any other status, or no
        // answer yet, lets the lookup start.
        if (carInfo.value?.status == 2) return
        reloadCarInfo(licensePlate)
    }

    fun reloadCarInfo(licensePlate: String?) {
        // Set before the request, so observers show loading at once and loadCarInfo sees the
        // marker.
        carInfo.value = CarInsappAnswer(null, 2, "")
        val context = getApplication<Application>()
        OsagoRetrofit.fetchCarData(context, ImageUtils.getClientId(context), licensePlate)
            .enqueueAnswer(carInfo, ::CarInsappAnswer)
    }
}
