/*
 * Builds signed requests to the fines API and manages the device ids those requests depend on.
 * Most request builders follow one pattern. Each takes the shared Retrofit from getRetrofit and
 * creates a FinesRestApi proxy. It puts a fresh request id and the values being sent into a list,
 * passes the list to RphApi.signParams, and sends the result as key with the request id as r. It
 * then returns an unexecuted Call. obtainDeviceId finds and caches the short device id and saves
 * it through saveShortDeviceId, which starts the install-source upload on a new thread. The static
 * synchronized methods share the class monitor, while deviceIdLock and installSourceLock guard the
 * id lookup and the upload.
 */
package org.fenromex.utils.rest;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import io.appmetrica.analytics.AppMetrica;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import app.core.ArticleStorage;
import app.core.AppInfo;
import app.core.ImageUtils;
import app.core.DeviceIdEvent;
import app.core.DeviceInfo;
import de.greenrobot.event.EventBus;
import app.core.Logger;
import app.core.PreferencesProvider;
import app.core.StringUtils;

import okhttp3.OkHttpClient;

import org.fenromex.data.items.DeviceIdServer;
import org.fenromex.data.items.HistoryFinesInfo;
import org.fenromex.data.items.InstallSource;
import org.fenromex.data.items.PushSettings;
import org.fenromex.data.items.ReceiptInfo;
import org.fenromex.data.items.ServerAnswer;
import org.fenromex.data.items.ShortInfo;
import org.fenromex.data.items.doc_info.DocInfoShort;
import org.fenromex.data.items.fine.FineInfoByOrder;
import org.fenromex.data.items.fine.LastCheckFineData;
import org.fenromex.data.model.lc.LegalCompanyResponse;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public abstract class FinesApiRetrofit {
    /**
     * The shared instance, created lazily by getRetrofit. It is public, so anything that assigns
     * it replaces the client used by every builder that calls getRetrofit.
     */
    public static Retrofit retrofit;

    /**
     * Builds the instance on the first call only; later calls return it unchanged. The base URL
     * and the 60-second (30 * 2) connect and read timeouts are therefore fixed by the first
     * context passed. Being synchronized stops two threads from each building an instance.
     */
    public static synchronized Retrofit getRetrofit(Context context) {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30 * 2, TimeUnit.SECONDS)
                    .readTimeout(30 * 2, TimeUnit.SECONDS)
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(RphApi.formatBaseUrl(context, "https://%s/api/"))
                    .client(client)
                    // Callbacks touch views: delivered on the main thread, also where Retrofit does not detect Android.
                    .callbackExecutor(ContextCompat.getMainExecutor(context))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        return retrofit;
    }

    /**
     * Asks the server for a device id, used when the Android id is not available. The key is
     * derived from the request id, the application name and the app version, in that order. With
     * synchronous true, a successful response returns its body; an unsuccessful status, a null
     * body or any exception all give null.
     */
    public static synchronized DeviceIdServer fetchDeviceIdServer(Context context, boolean synchronous) {
        FinesApiRetrofit.FinesRestApi restApi = getRetrofit(context).create(FinesApiRetrofit.FinesRestApi.class);

        List<String> money = new ArrayList<>();

        // A fresh request id for each call. It is sent as r and is also part of the signed values.
        String stringId = RphApi.generateRequestId();
        money.add(stringId);
        money.add("android-penalty");
        String appVersion = AppInfo.getAppVersion(context);
        money.add(appVersion);

        // distance is the derived value that every endpoint receives as its key query parameter.
        String distance = RphApi.signParams(money);

        // execute blocks the calling thread, so this branch must run off the main thread, where
        // Android rejects network calls.
        if (synchronous) {
            try {
                Response<DeviceIdServer> deviceIdServerResponse = restApi.getDeviceIDServerSync(distance, stringId,
                        "android-penalty", appVersion).execute();
                if (deviceIdServerResponse != null && deviceIdServerResponse.isSuccessful()) {
                    return deviceIdServerResponse.body();
                }
            } catch (Exception ignored) {
            }
        } else {
            // The call is only created here, it is not executed
            restApi.getDeviceIDServer(distance, stringId, "android-penalty", appVersion);
            return null;
        }

        return null;
    }

    /**
     * Endpoints relative to the base URL. Each carries the signed key, the request id r, the
     * application name and app_version. getDeviceIDServer and getDeviceIDServerSync map to the
     * same path. getLastCheckDocInfo is the only form-encoded POST.
     */
    public interface FinesRestApi {
        @GET("send-receipt.php")
        Call<ServerAnswer> sendReceipt(@Query("key") String key, @Query("r") String randomId,
                                    @Query("fine") String fine,
                                    @Query("email") String email,
                                    @Query("application") String application,
                                    @Query("app_version") String app_version);

        @GET("send-gibdd-answer.php")
        Call<ReceiptInfo> sendGibddOrder(@Query("key") String key, @Query("r") String randomId,
                                    @Query("fine") String fine,
                                    @Query("email") String email,
                                    @Query("application") String application,
                                    @Query("app_version") String app_version);

        @GET("get-receipt.php")
        Call<ReceiptInfo> getReceipt(@Query("key") String key,
                                          @Query("r") String randomId,
                                          @Query("application") String application,
                                          @Query("app_version") String app_version,
                                          @Query("fine") String fine
        );

        @GET("get-fine-by-uin.php")
        Call<FineInfoByOrder> getFineInfoByOrder(@Query("key") String key,
                                                 @Query("r") String randomId,
                                                 @Query("uin") String uin,
                                                 @Query("application") String application,
                                                 @Query("app_version") String app_version
        );

        @GET("get-unique-id.php")
        Call<DeviceIdServer> getDeviceIDServer(
                @Query("key") String key,
                @Query("r") String randomId,
                @Query("application") String application,
                @Query("app_version") String app_version
        );

        @GET("get-unique-id.php")
        Call<DeviceIdServer> getDeviceIDServerSync(
                @Query("key") String key,
                @Query("r") String randomId,
                @Query("application") String application,
                @Query("app_version") String app_version
        );

        @GET("get-short-device-id.php")
        Call<ShortInfo> getShortDeviceIDSync(
                @Query("key") String key,
                @Query("r") String randomId,
                @Query("device_id") String deviceId,
                @Query("application") String application,
                @Query("app_version") String app_version
        );

        /**
         * The document fields arrive through the FieldMap, which requestLastCheckDocInfo builds
         * with indexed names.
         */
        @FormUrlEncoded
        @POST("get-last-doc-update.php")
        Call<LastCheckFineData> getLastCheckDocInfo(@Field("key") String key,
                                                    @Field("r") String randomId,
                                                    @Field("application") String application,
                                                    @Field("app_version") String app_version,
                                                    @FieldMap Map<String, String> fieldMap);

        @GET("save-push-settings.php")
        Call<ServerAnswer> savePushSettings(@Query("key") String key, @Query("r") String randomId,
                                    @Query("short_device_id") String short_device_id,
                                    @Query("settings") String settings,
                                    @Query("application") String application,
                                    @Query("app_version") String app_version);

        @GET("get-push-settings.php")
        Call<PushSettings> getPushSettings(@Query("key") String key, @Query("r") String randomId,
                                    @Query("short_device_id") String short_device_id,
                                    @Query("application") String application,
                                    @Query("app_version") String app_version);

        @GET("payment-history.php")
        Call<HistoryFinesInfo> getHistory(@Query("key") String key,
                                          @Query("r") String randomId,
                                          @Query("short_device_id") String deviceId,
                                          @Query("application") String application,
                                          @Query("app_version") String app_version,
                                          @Query("optimized") String optimized
                                          );

        @GET("install-source.php")
        Call<InstallSource> getInstallSource(@Query("key") String key,
                                               @Query("r") String randomId,
                                               @Query("short_device_id") String deviceId,
                                               @Query("data") String data,
                                             @Query("google_client_id") String google_client_id,
                                               @Query("application") String application,
                                               @Query("app_version") String app_version
                                               );

        @GET("search-company.php")
        Call<LegalCompanyResponse> searchCompanyByName(@Query("key") String key,
                                                       @Query("r") String randomId,
                                                       @Query("query") String query,
                                                       @Query("application") String application,
                                                       @Query("app_version") String app_version
                                                       );

        @GET("search-company-by-inn.php")
        Call<LegalCompanyResponse> searchCompanyByInn(@Query("key") String key,
                                                       @Query("r") String randomId,
                                                       @Query("inn") String inn,
                                                       @Query("application") String application,
                                                       @Query("app_version") String app_version
                                                      );

        @GET("search-individual-by-inn.php")
        Call<LegalCompanyResponse> searchIPByInn(@Query("key") String key,
                                                 @Query("r") String randomId,
                                                 @Query("inn") String inn,
                                                 @Query("application") String application,
                                                 @Query("app_version") String app_version
        );
    }

    /**
     * Key for the short-id lookup. It signs the request id, application, device id and app
     * version, in that order. fetchShortDeviceId is its caller here.
     */
    public static String computeRequestKey(String deviceId, String stringId, String application, String appVersion) {
        List<String> money = new ArrayList<>();
        money.add(stringId);
        money.add(application);
        money.add(deviceId);
        money.add(appVersion);
        return RphApi.signParams(money);
    }

    /**
     * Unexecuted Call asking the server to send the receipt for a fine to an email address. It
     * signs the request id, email, fine, application and version, in that order.
     */
    public static synchronized Call<ServerAnswer> requestSendReceipt(Context context, String fine, String email) {
        FinesRestApi restApi = getRetrofit(context).create(FinesRestApi.class);

        List<String> money = new ArrayList<>();
        String stringId = RphApi.generateRequestId();
        money.add(stringId);
        money.add(email);
        money.add(fine);
        money.add("android-penalty");
        String appVersion = AppInfo.getAppVersion(context);
        money.add(appVersion);

        String distance = RphApi.signParams(money);

        return restApi.sendReceipt(distance, stringId, fine, email, "android-penalty", appVersion);
    }

    /**
     * Unexecuted Call for the receipt of a fine. It signs the request id, fine, application and
     * version.
     */
    public static synchronized Call<ReceiptInfo> requestReceipt(Context context, String fine) {
        FinesRestApi restApi = getRetrofit(context).create(FinesRestApi.class);

        List<String> money = new ArrayList<>();
        String stringId = RphApi.generateRequestId();
        money.add(stringId);
        money.add(fine);
        money.add("android-penalty");
        String appVersion = AppInfo.getAppVersion(context);
        money.add(appVersion);

        String distance = RphApi.signParams(money);

        return restApi.getReceipt(distance, stringId, "android-penalty", appVersion, fine);
    }

    /**
     * Unexecuted Call that looks up a fine by its order number, which is sent as the uin query
     * parameter and is also signed.
     */
    public static synchronized Call<FineInfoByOrder> requestFineInfoByOrder(Context context, String order) {
        FinesRestApi restApi = getRetrofit(context).create(FinesRestApi.class);

        List<String> money = new ArrayList<>();
        String stringId = RphApi.generateRequestId();
        money.add(stringId);
        money.add(order);
        money.add("android-penalty");
        String appVersion = AppInfo.getAppVersion(context);
        money.add(appVersion);

        String distance = RphApi.signParams(money);

        return restApi.getFineInfoByOrder(distance, stringId, order, "android-penalty", appVersion);
    }

    /**
     * Exchanges a full device id for the short one with a blocking request. It returns the id only
     * for a successful response whose status is "ok". Any other outcome gives an empty string
     * rather than null. That includes a null status, which throws inside the try and is caught.
     */
    public static String fetchShortDeviceId(Context context, String deviceId) {
        String stringId = RphApi.generateRequestId();
        String appVersion = AppInfo.getAppVersion(context);
        String distance = computeRequestKey(deviceId, stringId, "android-penalty", appVersion);
        FinesApiRetrofit.FinesRestApi restApi1 = getRetrofit(context).create(FinesApiRetrofit.FinesRestApi.class);
        try {
            Response<ShortInfo> response =  restApi1.getShortDeviceIDSync(distance, stringId, deviceId,
                    "android-penalty", appVersion).execute();
            if (response != null) {
                if (response.isSuccessful()) {
                    ShortInfo deviceIdServerResponse = response.body();
                    if (deviceIdServerResponse != null && deviceIdServerResponse.status.equals("ok")) {
                        return deviceIdServerResponse.id;
                    }
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    /**
     * Serialises obtainDeviceId so that concurrent callers do not each run the server lookup and
     * save.
     */
    public static final Object deviceIdLock = new Object();

    /**
     * Returns the stored short id when there is one. Otherwise it picks the id to exchange: the
     * Android id, or, when that is the "NoAndroidId" marker, the stored device_id_server. If no
     * device_id_server is stored, it fetches one and commits it first. A non-empty result is saved
     * and announced with a DeviceIdEvent. On failure nothing is saved, so the next call tries
     * again. The lookups block, so call this off the main thread.
     */
    public static String obtainDeviceId(Context context) {
        // While holding deviceIdLock, this code calls fetchDeviceIdServer and saveShortDeviceId,
        // which take the class monitor. Lock order is therefore deviceIdLock, then the class. Code
        // taking them in the opposite order could deadlock with this method.
        synchronized (deviceIdLock) {
            String shortDeviceId = ImageUtils.getShortDeviceId(context);
            if (StringUtils.isEmpty(shortDeviceId)) {
                String deviceId = DeviceInfo.getAndroidId(context);
                if ("NoAndroidId".equals(deviceId)) {
                    Logger.logError("FinesApiRetrofit", "NoAndroidId", new Exception());
                    String sid = ImageUtils.getDeviceIdServer(context);
                    if (sid.equals("")) {
                        DeviceIdServer deviceIdServer = FinesApiRetrofit.fetchDeviceIdServer(context, true);
                        if (deviceIdServer != null && deviceIdServer.status != null && deviceIdServer.status.equals("ok")) {
                            // Committed synchronously, so uploadInstallSource and later calls read
                            // this id as the fallback device id.
                            PreferencesProvider.getPreferences(context).edit().putString("device_id_server", deviceIdServer.id).commit();
                            shortDeviceId = FinesApiRetrofit.fetchShortDeviceId(context, deviceIdServer.id);
                        }
                    } else {
                        shortDeviceId = FinesApiRetrofit.fetchShortDeviceId(context, sid);
                    }
                } else {
                    shortDeviceId = FinesApiRetrofit.fetchShortDeviceId(context, deviceId);
                }

                if (!StringUtils.isEmpty(shortDeviceId)) {
                    // Passes async false, so the upload started from here does not schedule a
                    // delayed retry when no install data is stored yet.
                    saveShortDeviceId(context, shortDeviceId, false);
                    EventBus.getDefault().post(new DeviceIdEvent(shortDeviceId));
                }
            }
            return shortDeviceId;
        }
    }

    /**
     * Reports the id, commits it under short_device_id, then starts the install-source upload on a
     * new thread. async only decides whether that upload retries once later when no install data
     * exists.
     */
    public synchronized static void saveShortDeviceId(Context context, String shortDeviceId, boolean async) {
        ArticleStorage.reportShortId(shortDeviceId);
        PreferencesProvider.getPreferences(context).edit().putString("short_device_id", shortDeviceId).commit();
        sendInstallSourceAsync(context, shortDeviceId, async);
    }

    /**
     * Stores the client id that ImageUtils.getClientId reads; synchronous commits at once,
     * otherwise the write is applied in the background.
     */
    public static void registerClientId(Context context, String clientId, boolean synchronous) {
        SharedPreferences.Editor editor = PreferencesProvider.getPreferences(context).edit().putString("client_id", clientId);
        if (synchronous) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * Makes install-source uploads, including the delayed retry, run one at a time.
     */
    public static final Object installSourceLock = new Object();

    /**
     * Sends the stored install data. Each attempt is gated by the install_source_json_send_server
     * flag, which stays true until the server answers "ok". With data present, it signs the
     * request id, application, data, short id, device id and version. It then runs a blocking
     * request while holding installSourceLock. With no data and async true, it schedules one retry
     * after 5000 ms. The retry passes async false, so it never schedules another.
     */
    public static void uploadInstallSource(Context context, String shortDeviceId, boolean async) {
        synchronized (installSourceLock) {
            SharedPreferences preferences = PreferencesProvider.getPreferences(context);
            String json = preferences.getString("appsflyer_json", "");
            if (preferences.getBoolean("install_source_json_send_server", true)) {
                if (!StringUtils.isEmpty(json)) {
                    FinesApiRetrofit.FinesRestApi restApi = getRetrofit(context).create(FinesRestApi.class);

                    List<String> money = new ArrayList<>();

                    String stringId = RphApi.generateRequestId();
                    money.add(stringId);
                    String application = "android-penalty";
                    money.add(application);

                    money.add(json);
                    money.add(shortDeviceId);
                    try {
                        String deviceId = DeviceInfo.getAndroidId(context);
                        // Fallback chain for the device id, which is sent as google_client_id: the
                        // Android id, then the stored device_id_server, then "unknown".
                        if ("NoAndroidId".equals(deviceId)) {
                            deviceId = PreferencesProvider.getPreferences(context).getString("device_id_server", "");
                        }
                        if (StringUtils.isEmpty(deviceId)) {
                            deviceId = "unknown";
                        }
                        money.add(deviceId);
                        String appVersion = AppInfo.getAppVersion(context);
                        money.add(appVersion);

                        String distance = RphApi.signParams(money);

                        Response<InstallSource> deviceIdServerResponse =  restApi.getInstallSource(distance, stringId, shortDeviceId, json,
                                deviceId,
                                "android-penalty", appVersion).execute();
                        // Only an "ok" status clears the flag. Any other answer, or an exception,
                        // leaves it set, so the next call that finds data tries again.
                        if (deviceIdServerResponse.isSuccessful()) {
                            InstallSource installSource = deviceIdServerResponse.body();
                            if (installSource != null && installSource.status != null && installSource.status.equals("ok")) {
                                preferences.edit().putBoolean("install_source_json_send_server", false).commit();
                            }
                        }
                    } catch (Exception e) {
                        // Exceptions are reported to AppMetrica and not rethrown, so callers get
                        // no sign of failure.
                        AppMetrica.reportError("Информация об установке/", e);
                    }
                } else if (async) {
                    try {
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                uploadInstallSource(context, shortDeviceId, false);
                            }
                        }, 5000);
                    } catch (Exception ignored) {}
                }
            }
        }
    }

    /**
     * Starts a new thread per call, so the caller never waits on installSourceLock or the network.
     */
    public static void sendInstallSourceAsync(final Context context, final String shortDeviceId, final boolean async) {
        new Thread(() -> {
            sendInstallSource(context, shortDeviceId, async);
        }).start();
    }

    /**
     * Runs the upload on the calling thread and blocks it for the whole request.
     */
    public static void sendInstallSource(Context context, String shortDeviceId, boolean async) {
        uploadInstallSource(context, shortDeviceId, async);
    }

    /**
     * Unexecuted Call for the stored push settings. The signed list starts with the short id,
     * before the request id; every other builder here puts the request id first.
     */
    public static Call<PushSettings> requestPushSettings(Context context, String shortDeviceId) {
        FinesRestApi restApi = getRetrofit(context).create(FinesRestApi.class);

        List<String> money = new ArrayList<>();
        String stringId = RphApi.generateRequestId();
        money.add(shortDeviceId);
        money.add(stringId);
        money.add("android-penalty");
        String appVersion = AppInfo.getAppVersion(context);
        money.add(appVersion);

        String distance = RphApi.signParams(money);
        return restApi.getPushSettings(distance, stringId, shortDeviceId, "android-penalty", appVersion);
    }

    /**
     * Unexecuted Call that stores push settings for a short id. settings is signed and sent as the
     * raw string given.
     */
    public static Call<ServerAnswer> requestSavePushSettings(Context context, String shortDeviceId, String settings) {
        FinesRestApi restApi = getRetrofit(context).create(FinesRestApi.class);

        List<String> money = new ArrayList<>();
        String stringId = RphApi.generateRequestId();
        money.add(stringId);
        money.add(shortDeviceId);
        money.add(settings);
        money.add("android-penalty");
        String appVersion = AppInfo.getAppVersion(context);
        money.add(appVersion);

        String distance = RphApi.signParams(money);
        return restApi.savePushSettings(distance, stringId, shortDeviceId, settings, "android-penalty", appVersion);
    }

    /**
     * Builds a new, uncached Retrofit on every call, with the given timeout in seconds. Unlike
     * getRetrofit, it sets no callback executor, so enqueue callbacks use Retrofit's default
     * executor.
     */
    public static Retrofit createRetrofit(Context context, int timeoutSec) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeoutSec, TimeUnit.SECONDS)
                .readTimeout(timeoutSec, TimeUnit.SECONDS)
                .build();

        String CITY = "https://%s/api/";

        return new Retrofit.Builder()
                .baseUrl(RphApi.formatBaseUrl(context, CITY))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Payment history. Each call builds its own Retrofit through createRetrofit with 90-second
     * timeouts. optimized is fixed at "1" and is signed after application and before version.
     */
    public static synchronized Call<HistoryFinesInfo> requestHistory(Context context, String deviceId) {
        FinesRestApi restApi = createRetrofit(context, 90).create(FinesRestApi.class);

        List<String> money = new ArrayList<>();
        String stringId = RphApi.generateRequestId();
        money.add(stringId);
        money.add(deviceId);
        String application = "android-penalty";
        money.add(application);
        String optimized = "1";
        money.add(optimized);

        String appVersion = AppInfo.getAppVersion(context);
        money.add(appVersion);

        String distance = RphApi.signParams(money);

        return restApi.getHistory(distance, stringId, deviceId, application, appVersion, optimized);
    }

    /**
     * Chooses the endpoint from the flags. isHouse false searches by name, whatever IP says.
     * isHouse true searches by INN: for an individual when IP is true, otherwise for a company.
     * All three share one key over the request id, query, application and version.
     */
    public static Call<LegalCompanyResponse> searchCompany(Context context, boolean isHouse, String query, boolean IP) {
        FinesRestApi restApi = getRetrofit(context).create(FinesRestApi.class);

        List<String> money = new ArrayList<>();
        String stringId = RphApi.generateRequestId();
        money.add(stringId);
        money.add(query);
        String application = "android-penalty";
        money.add(application);

        String appVersion = AppInfo.getAppVersion(context);
        money.add(appVersion);

        String distance = RphApi.signParams(money);

        if (isHouse) {
            if (IP) {
                return restApi.searchIPByInn(distance, stringId, query, application, appVersion);
            } else {
                return restApi.searchCompanyByInn(distance, stringId, query, application, appVersion);
            }
        } else {
            return restApi.searchCompanyByName(distance, stringId, query, application, appVersion);
        }
    }

    /**
     * Asks when the given documents were last checked, through a form-encoded POST. The key covers
     * only the request id, application and version, not the documents.
     */
    public static synchronized Call<LastCheckFineData> requestLastCheckDocInfo(Context context, List<DocInfoShort> fineInfoDocs) {
        FinesRestApi restApi = getRetrofit(context).create(FinesRestApi.class);

        List<String> money = new ArrayList<>();
        String stringId = RphApi.generateRequestId();
        money.add(stringId);
        String application = "android-penalty";
        money.add(application);

        String appVersion = AppInfo.getAppVersion(context);
        money.add(appVersion);

        String distance = RphApi.signParams(money);

        Map<String, String> params = new HashMap<String, String>();
        int i = 0;
        // Each document becomes two indexed fields. For two documents the map holds
        // documents[0][number], documents[0][type], documents[1][number] and documents[1][type].
        // An empty list sends no document fields.
        for (DocInfoShort docInfoShort : fineInfoDocs) {
            params.put("documents[" + i + "][number]", docInfoShort.getNumber());
            params.put("documents[" + i + "][type]", docInfoShort.getType());
            i++;
        }
        return restApi.getLastCheckDocInfo(distance, stringId, application, appVersion, params);
    }
}
