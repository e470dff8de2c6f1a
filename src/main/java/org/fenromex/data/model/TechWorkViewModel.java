/*
 * Checks whether the server reports technical work and publishes the outcome as a Boolean
 * LiveData, where true means the server reported itself unavailable. The outcome is cached in
 * SharedPreferences with a timestamp: a check at most five minutes old reuses the stored flag, and
 * otherwise a Retrofit call asks the support endpoint. Only a successful response with status "0"
 * records the server as unavailable, together with its text. Every other outcome records it as
 * available, and each network result restarts the five-minute window.
 */
package main.java.org.fenromex.data.model;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import androidx.annotation.NonNull;

import org.fenromex.utils.rest.SupportRetrofit;

import androidx.lifecycle.MutableLiveData;
import app.core.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TechWorkViewModel extends AndroidViewModel {

    private MutableLiveData<Boolean> availableData;

    /**
     * Only the first call starts a check; call checkServerStatus later to refresh.
     */
    public LiveData<Boolean> getServerAvailable() {
        if (availableData == null) {
            availableData = new MutableLiveData<>();
            checkServerStatus();
        }
        return availableData;
    }

    public TechWorkViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * availableData is created by getServerAvailable and used in every branch, so that method must
     * run first.
     */
    public void checkServerStatus() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
        // The default of 0 sends the first check ever to the network.
        long lastCheckTime = prefs.getLong("server_available_last_check_time", 0);

        // The threshold is 300000 ms, so a check 4 minutes (240000 ms) ago reuses the cache.
        // Math.abs also treats a stored time more than five minutes in the future as stale.
        if (Math.abs(System.currentTimeMillis() - lastCheckTime) > 5 * 60 * 1000/*5 min*/) { // Прошло более 5 минут с момента последней проверки
            Call<SupportRetrofit.ServerInfo> call = SupportRetrofit.getRetrofit().create(SupportRetrofit.SupportRestApi.class).getServerStatus();
            call.enqueue(new Callback<SupportRetrofit.ServerInfo>() {
                @Override
                public void onResponse(@NonNull Call<SupportRetrofit.ServerInfo> call, @NonNull Response<SupportRetrofit.ServerInfo> response) {
                    if (response != null && response.isSuccessful()) {
                        SupportRetrofit.ServerInfo serverInfo = response.body();
                        if (serverInfo == null
                                || StringUtils.isEmpty(serverInfo.status)
                                || !"0".equals(serverInfo.status)) { // Ответили не то
                            handleCheckFailure(prefs);

                        } else { // Сервер недоступен
                            // A missing text is stored as an empty string.
                            String errMsg = serverInfo.text == null ? "" : serverInfo.text;
                            saveServerStatus(prefs, false, errMsg);
                            // The value is true here because the server reported itself
                            // unavailable; this matches the cached branch below when the stored
                            // flag is false.
                            availableData.postValue(true);
                        }

                    } else {
                        handleCheckFailure(prefs); // Не удалось получить данные
                    }
                }

                @Override
                public void onFailure(@NonNull Call<SupportRetrofit.ServerInfo> call, @NonNull Throwable t) {
                    handleCheckFailure(prefs); // "Не удалось проверить сервер"
                }
            });

        } else { // Уже проверялось недавно.
            // Inverts the stored flag, so a server stored as available posts false; a missing key
            // defaults to available.
            if (prefs.getBoolean("server_is_available", true)) {
                availableData.postValue(false);
            } else {
                availableData.postValue(true);
            }

        }
    }

    /**
     * Failing to check counts as available and is timestamped, so no new request is made for five
     * minutes.
     */
    private void handleCheckFailure(SharedPreferences prefs) {
        saveServerStatus(prefs, true, "");
        availableData.postValue(false);
    }

    /**
     * Writes all three keys in one synchronous commit. The timestamp is always the current time,
     * which restarts the five-minute window that checkServerStatus tests.
     */
    public static void saveServerStatus(SharedPreferences prefs, boolean isAvailable, String errMsg){
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("server_is_available", isAvailable);
        ed.putLong("server_available_last_check_time", System.currentTimeMillis());
        ed.putString("server_available_error_text", errMsg);
        ed.commit();
    }
}
