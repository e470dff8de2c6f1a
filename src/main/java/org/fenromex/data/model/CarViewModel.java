/*
 * Loads car data and, when a driver number is given, driver data on a background thread, then
 * publishes both as one CarAndDriverInfo through a single LiveData. loadCarInfo always fetches on
 * its first call; later calls fetch only when the car number has changed or forceRequest is set.
 * The worker thread asks ServerApi for the car and DriverViewModel.requestDriverInfo for the
 * driver, then posts the pair. cancel sets a cancelled marker directly instead.
 */
package main.java.org.fenromex.data.model;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.annotation.NonNull;

import main.java.org.fenromex.data.model.item.CarAndDriverInfo;
import main.java.org.fenromex.data.model.item.CarGisInfo;
import main.java.org.fenromex.data.model.item.DriverInfo;

import common.ApiErrors;
import androidx.lifecycle.MutableLiveData;
import common.ServerApi;
import app.core.StringUtils;

public class CarViewModel extends AndroidViewModel {

    private MutableLiveData<CarAndDriverInfo> carInfoData;
    private String lastRequest = "";

    public CarViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Only the car number is remembered, so a different driver number with the same car does not
     * refetch unless forceRequest is true.
     */
    public LiveData<CarAndDriverInfo> loadCarInfo(String carNumber, String driverNumber, boolean forceRequest) {
        if (carInfoData == null) {
            carInfoData = new MutableLiveData<>();
            lastRequest = carNumber;
            fetchCarAndDriver(carNumber, driverNumber);
        } else if (lastRequest == null || !lastRequest.equals(carNumber) || forceRequest) {
            lastRequest = carNumber;
            fetchCarAndDriver(carNumber, driverNumber);
        }
        return carInfoData;
    }

    /**
     * carInfoData is null until loadCarInfo has run, and the worker posts to it, so this must not
     * be called earlier.
     */
    public void fetchCarAndDriver(final String carNumber, final String driverNumber) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String carInfo = null;
                String carError = "";

                DriverInfo info = null;
                if (!StringUtils.isEmpty(carNumber)) {
                    // The loop makes a single attempt: it breaks on a non-empty answer, or else
                    // ends with carInfo null and carError holding the text built from the error's
                    // resource id and arguments.
                    for (int i = 0; i < 1; i++) {
                        carError = "";
                        try {
                            carInfo = ServerApi.getCarInfo(getApplication(), carNumber, false);
                        } catch (ApiErrors.ResourceException error) {
                            carInfo = null;
                            carError = getApplication().getString(error.getResId(), error.getArgs());
                        }
                        if(!StringUtils.isEmpty(carInfo)) break;
                    }
                }
                // A failed lookup still produces a CarGisInfo, one that carries the error text.
                CarGisInfo carGisInfo = new CarGisInfo(carInfo, carError);

                if (!StringUtils.isEmpty(driverNumber)) {
                    info = DriverViewModel.requestDriverInfo(getApplication(), driverNumber);
                }
                CarAndDriverInfo carAndDriverInfo = new CarAndDriverInfo(carGisInfo, info, false);
                // postValue is needed because this runs off the main thread; the value is marked
                // as not cancelled.
                carInfoData.postValue(carAndDriverInfo);
            }
        }).start();
    }

    public void cancel() {
        // setValue is synchronous and must run on the main thread; a fetch still running can post
        // its result after this marker and replace it.
        if (carInfoData != null) carInfoData.setValue(new CarAndDriverInfo(null, null, true));
    }
}
