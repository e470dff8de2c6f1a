/*
 * Fetches driver data on a background thread and exposes it through one LiveData, fetching again
 * only when the driver number changes or forceRequest is set. The static requestDriverInfo does
 * the server call and turns a failure into an error message. CarViewModel calls requestDriverInfo
 * from its own worker thread too. cancel sets a DriverInfo flagged as cancelled.
 */
package main.java.org.fenromex.data.model;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import android.content.Context;
import androidx.annotation.NonNull;

import main.java.org.fenromex.data.model.item.DriverInfo;

import common.ApiErrors;
import androidx.lifecycle.MutableLiveData;
import common.ServerApi;
import app.core.StringUtils;

public class DriverViewModel extends AndroidViewModel {

    private MutableLiveData<DriverInfo> driverInfoData;
    private String lastRequest = "";

    public DriverViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<DriverInfo> loadDriverInfo(String driverNumber, boolean forceRequest) {
        if (driverInfoData == null) {
            driverInfoData = new MutableLiveData<>();
            lastRequest = driverNumber;
            // lastRequest was just set to driverNumber, so both branches fetch the number now
            // stored.
            fetchDriverInfo(lastRequest);
        } else if (lastRequest == null || !lastRequest.equals(driverNumber) || forceRequest) {
            lastRequest = driverNumber;
            fetchDriverInfo(lastRequest);
        }
        return driverInfoData;
    }

    /**
     * driverInfoData must already exist, as loadDriverInfo creates it, because the worker posts to
     * it.
     */
    public void fetchDriverInfo(final String driverNumber) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                driverInfoData.postValue(requestDriverInfo(getApplication(), driverNumber));
            }
        }).start();
    }

    public void cancel() {
        if(driverInfoData!=null) driverInfoData.setValue(new DriverInfo("", "",true));
    }

    /**
     * Called on a worker thread both here and in CarViewModel. Success gives the data with an
     * empty error; failure gives null data with localized error text. An empty driverNumber
     * returns null data and an empty error without calling the server; in every case the result is
     * marked as not cancelled.
     */
    static DriverInfo requestDriverInfo(Context context, String driverNumber) {
        String driverInfo = null;
        String driverError = "";
        if (!StringUtils.isEmpty(driverNumber)) {
            // A single attempt that breaks early on a non-empty answer, matching the car lookup in
            // CarViewModel.
            for (int i = 0; i < 1; i++) {
                driverError = "";
                try {
                    driverInfo = ServerApi.getDriverInfo(context, driverNumber, false);
                } catch (ApiErrors.ResourceException error) {
                    driverInfo = null;
                    driverError = context.getString(error.getResId(), error.getArgs());
                    error.printStackTrace();
                }
                if(!StringUtils.isEmpty(driverInfo)) break;
            }
        }
        return new DriverInfo(driverInfo, driverError, false);
    }
}
