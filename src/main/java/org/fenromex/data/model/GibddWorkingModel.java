/*
 * Asks the server whether a service is working, once per model instance, and publishes the answer
 * as a Boolean LiveData. Only a response whose status is "ok" can yield false, taken from its
 * works field. A failed call, an empty body, any other status or malformed JSON all post true.
 */
package main.java.org.fenromex.data.model;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.annotation.NonNull;

import common.ApiErrors;
import androidx.lifecycle.MutableLiveData;
import common.ServerApi;
import app.core.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GibddWorkingModel extends AndroidViewModel {

    private MutableLiveData<Boolean> worksData;

    public GibddWorkingModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Boolean> getWorking() {
        if (worksData == null) {
            worksData = new MutableLiveData<>();
            // The request starts only on the first call; later calls get the same LiveData with
            // the last posted value.
            requestWorkingStatus();
        }
        return worksData;
    }

    private void requestWorkingStatus() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String status = null;
                try {
                    status = ServerApi.getGibddStatus(getApplication());
                } catch (ApiErrors.ResourceException e) {
                    e.printStackTrace();
                }
                try {
                    if(StringUtils.isEmpty(status)) worksData.postValue(true);
                    else{
                        JSONObject statuses = new JSONObject(status);
                        // getString throws when status is missing, and getBoolean when works is
                        // missing or not boolean; both end in the catch that posts true.
                        // {"status":"ok","works":false} posts false.
                        if ("ok".equals(statuses.getString("status"))) {
                            worksData.postValue(statuses.getBoolean("works"));
                        } else {
                            worksData.postValue(true);
                        }
                    }
                } catch (JSONException e) {
                    worksData.postValue(true);
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
