/*
 * Builds one shared Retrofit client for the fines API and wraps each endpoint in a method that
 * signs a fresh request id, the application name and the app version together with the call's own
 * values. getDeviceId returns the stored short device id, or obtains one from the server using the
 * android id or a server-issued id. It then stores the new id, which starts a background send of
 * the saved install-source JSON, and announces it on the EventBus. Most of the other methods
 * return an unexecuted Call for the caller to run. The shared state is the lazily built Retrofit
 * instance, two lock objects and keys in the default SharedPreferences.
 */
package main.java.org.reactivephone.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.fenromex.MyApplication;
import main.java.org.reactivephone.data.items.CarFineInfo;
import org.fenromex.data.items.doc_info.DocInfoShort;
import org.fenromex.data.items.LastCheckDocInfo;
import org.fenromex.data.items.fine.MyFineInfo;
import org.fenromex.data.items.fine.PaidFine;

import common.AnalyticsUtils;
import common.AndroidIdUtils;
import de.greenrobot.event.EventBus;
import common.AppLogger;
import common.ClientUtils;
import app.core.DeviceIdEvent;
import common.DeviceUtils;
import common.ServerApi;
import app.core.StringUtils;

import okhttp3.OkHttpClient;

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

public class FinesApiRetrofit {

    /**
     * installSourceLock makes sendInstallSource runs happen one at a time. deviceIdLock does the
     * same for getDeviceId's read-request-store sequence, so concurrent callers do not overlap
     * their server requests.
     */
    private static final Object installSourceLock = new Object();
    private static final Object deviceIdLock = new Object();

    /**
     * Null until the first getRetrofit call, then reused for every request.
     */
    private static Retrofit retrofit = null;

    /**
     * Gson response bodies: field names match the JSON keys, which is why they read error_text and
     * error_code, and status is compared with "ok" by callers.
     */
    public static class LastCheckFineData {
        public LastCheckDocInfo[] documents;
        public String status;
        public String error_text;
    }

    public static class PhotoInfo {
        public String[] photos;
        public String status;
        public String error_code;
        public String error_text;
    }

    public static class ReceiptInfo {
        public String status;
        public String error_code;
        public String error_text;
    }

    public static class DeviceIdServer {
        public String status;
        public String error_text;
        public String id;
    }

    public static class ShortInfo {
        public String status;
        public String error_text;
        public String id;
    }

    /**
     * Gson uses this no-argument constructor, so statuses stays an empty map rather than null when
     * the response omits it.
     */
    public static class HistoryFinesInfo {
        public HistoryFinesInfo(){
            statuses = new HashMap<>();
        }
        public String status;
        public String error_text;
        public HashMap<String, MyFineInfo.Statuses> statuses;
        public PaidFine[] fines;
        public int count;
    }

    public static class FineInfoByOrder {
        public String status;
        public String error_code;
        public String error_text;
        public CarFineInfo fine;
    }

    public static class InstallSource {
        public String status;
    }

    /**
     * Every endpoint takes the signature as key, the request id as r, and the application name and
     * version. The plain and Sync device-id methods share one path and parameters; they differ
     * only in how the caller runs them.
     */
    interface FinesRestApi {

        @FormUrlEncoded
        @POST("get-last-doc-update.php")
        Call<LastCheckFineData> getLastCheckDocInfo(@Field("key") String key, @Field("r") String r,
                                                    @Field("application") String application, @Field("app_version") String appVersion,
                                                    @FieldMap Map<String, String> fields);

        @GET("send-receipt.php")
        Call<ReceiptInfo> sendReceipt(@Query("key") String key, @Query("r") String r, @Query("fine") String fine,
                                      @Query("email") String email,
                                      @Query("application") String application, @Query("app_version") String appVersion);

        @GET("send-gibdd-answer.php")
        Call<ReceiptInfo> sendGibddOrder(@Query("key") String key, @Query("r") String r, @Query("fine") String fine,
                                         @Query("email") String email,
                                         @Query("application") String application, @Query("app_version") String appVersion);

        @GET("get-unique-id.php")
        Call<DeviceIdServer> getDeviceIDServer(@Query("key") String key, @Query("r") String r,
                                               @Query("application") String application, @Query("app_version") String appVersion);

        @GET("get-unique-id.php")
        Call<DeviceIdServer> getDeviceIDServerSync(@Query("key") String key, @Query("r") String r,
                                                   @Query("application") String application, @Query("app_version") String appVersion);

        @GET("get-short-device-id.php")
        Call<ShortInfo> getShortDeviceIDSync(@Query("key") String key, @Query("r") String r, @Query("device_id") String deviceId,
                                             @Query("application") String application, @Query("app_version") String appVersion);

        @GET("payment-history.php")
        Call<HistoryFinesInfo> getHistory(@Query("key") String key, @Query("r") String r, @Query("short_device_id") String deviceId,
                                          @Query("application") String application, @Query("app_version") String appVersion,
                                          @Query("optimized") String optimized);

        @GET("get-fine-by-uin.php")
        Call<FineInfoByOrder> getFineInfoByOrder(@Query("key") String key, @Query("r") String r, @Query("uin") String fine,
                                                 @Query("application") String application, @Query("app_version") String appVersion);

        @GET("install-source.php")
        Call<InstallSource> getInstallSource(@Query("key") String key, @Query("r") String r, @Query("short_device_id") String deviceId,
                                             @Query("data") String json, @Query("google_client_id") String googleClientId,
                                             @Query("application") String application, @Query("app_version") String appVersion);
    }

    /**
     * Synchronized so that two threads calling it first cannot build two clients; timeouts are 60
     * seconds for connecting and for reading.
     */
    public static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl("https://fines-api.example/api/")
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create()).build();
        }
        return retrofit;
    }

    /**
     * Возвращает сохранённый короткий device id, при его отсутствии запрашивает его у сервера
     */
    public static String getDeviceId(Context context) {
        // Runs network requests on the calling thread while holding the lock, so it must not be
        // called from the Android main thread.
        synchronized (deviceIdLock) {
            String deviceId = DeviceUtils.getShortDeviceId(context);

            if (StringUtils.isEmpty(deviceId)) {
                String id = AndroidIdUtils.getAndroidId(context);
                // "NoAndroidId" is the value for a missing android id; only a real id is sent
                // directly for a short id.
                if (!id.equals("NoAndroidId")) {
                    // Получаем короткий device id, если определен реальный android id
                    deviceId = requestShortDeviceId(context, id);
                } else {
                    AppLogger.error("FinesApiRetrofit", "NoAndroidId", new Exception());
                    // Получаем короткий device id по серверному id, если android id неопределен
                    String serverId = DeviceUtils.getServerDeviceId(context);
                    // An empty server id means none has been fetched yet, so one is requested
                    // first and only an "ok" reply is used.
                    if (serverId.equals("")) {
                        // запрашиваем серверный id, если он еще не был запрошен и сохранен
                        DeviceIdServer idServer = FinesApiRetrofit.requestDeviceIdServer(context, true);
                        if (idServer != null && idServer.status != null && idServer.status.equals("ok")) {
                            // commit writes synchronously, so the server id is persisted before
                            // the short-id request that follows.
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("device_id_server", idServer.id).commit();
                            // Получаем короткий device id по свеженькому серверному id
                            deviceId = FinesApiRetrofit.requestShortDeviceId(context, idServer.id);
                        }
                    } else {
                        // Получаем короткий device id по ранее сохраненному серверному id
                        deviceId = FinesApiRetrofit.requestShortDeviceId(context, serverId);
                    }
                }
                // Only a non-empty id is stored and announced. On failure the method returns what
                // it has, and the next call tries the server again.
                if (StringUtils.isEmpty(deviceId) == false) {
                    // store short device id
                    storeShortDeviceId(context, deviceId, false);
                    // Оповещаем подписчиков о новом shortDeviceId
                    EventBus.getInstance().post(new DeviceIdEvent(deviceId));
                }
            }

            return deviceId;

        }
    }

    /**
     * Stores the short id with a synchronous commit, then starts the install-source send on a new
     * thread, passing forseSend through.
     */
    public synchronized static void storeShortDeviceId(Context context, String sdi, boolean forseSend) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("short_device_id", sdi).commit();
        sendInstallSourceInBackground(context, sdi, forseSend);
    }


    /**
     * The four values go to ServerApi.sign in this order: request id, application, device id,
     * version. Any reorder changes what is signed.
     */
    private static String signParams(String deviceId, String r, String application, String cid) {
        List<String> list = new ArrayList<>();

        list.add(r);
        list.add(application);
        list.add(deviceId);
        list.add(cid);

        return ServerApi.sign(list);
    }

    /**
     * Blocks on call.execute(). It returns "" for a non-2xx response, a null body, a status other
     * than "ok", or any exception, which is swallowed here.
     */
    public static String requestShortDeviceId(Context context, String deviceId) {
        String server_id = "";

        String r = ServerApi.newRequestId();
        String cid = ClientUtils.getAppVersion(context);

        String key = signParams(deviceId, r, "android-penalty", cid);

        Retrofit retrofit = getRetrofit();
        FinesRestApi restApi = retrofit.create(FinesRestApi.class);
        Call<ShortInfo> call = restApi.getShortDeviceIDSync(key, r, deviceId, "android-penalty", cid);

        try {
            Response<ShortInfo> response = call.execute();
            if (response != null && response.isSuccessful()) {
                ShortInfo shortInfo = response.body();
                if (shortInfo != null && shortInfo.status.equals("ok")) {
                    return shortInfo.id;
                }
            }
        } catch (Exception e) {
        }


        return server_id;
    }

    /**
     * With sync true, the request runs on the calling thread and the parsed body is returned, or
     * null on failure; callers still have to check its status. The signature covers only request
     * id, application and version.
     */
    public synchronized static DeviceIdServer requestDeviceIdServer(Context context, boolean sync) {
        DeviceIdServer serverId = null;

        Retrofit retrofit = getRetrofit();
        FinesRestApi restApi = retrofit.create(FinesRestApi.class);

        Call<DeviceIdServer> call = null;
        List<String> list = new ArrayList<>();
        String r = ServerApi.newRequestId();
        list.add(r);
        list.add("android-penalty");
        String cid = ClientUtils.getAppVersion(context);
        list.add(cid);
        String signature = ServerApi.sign(list);
        if (sync) {
            call = restApi.getDeviceIDServerSync(signature, r, "android-penalty", cid);
        } else {
            call = restApi.getDeviceIDServer(signature, r, "android-penalty", cid);
        }


        try {
            if (sync) {
                Response<DeviceIdServer> response = call.execute();
                if (response != null && response.isSuccessful()) {
                    serverId = response.body();
                }
            }
        } catch (Exception e) {
        }


        return serverId;
    }


    /**
     * Returns the Call without running it; the caller executes or enqueues it. The "1" in the
     * signed list matches the value sent as the optimized parameter.
     */
    public synchronized static Call<HistoryFinesInfo> getPaymentHistory(Context context, String deviceId) {
        Retrofit retrofit = getRetrofit();
        FinesRestApi restApi = retrofit.create(FinesRestApi.class);

        Call<HistoryFinesInfo> call = null;

        List<String> list = new ArrayList<>();
        String r = ServerApi.newRequestId();
        list.add(r);
        list.add(deviceId);
        list.add("android-penalty");
        list.add("1");
        String cid = ClientUtils.getAppVersion(context);
        list.add(cid);


        String signature = ServerApi.sign(list);

        call = restApi.getHistory(signature, r, deviceId, "android-penalty", cid, "1");

        return call;
    }


    /**
     * Signs request id, fineUid, deviceId, application and version in that order, and leaves
     * execution to the caller.
     */
    public synchronized static Call<ReceiptInfo> sendReceipt2(Context context, String deviceId, String fineUid) {
        Retrofit retrofit = getRetrofit();
        FinesRestApi restApi = retrofit.create(FinesRestApi.class);

        Call<ReceiptInfo> call = null;

        List<String> list = new ArrayList<>();
        String r = ServerApi.newRequestId();
        list.add(r);
        list.add(fineUid);
        list.add(deviceId);
        list.add("android-penalty");
        String cid = ClientUtils.getAppVersion(context);
        list.add(cid);

        String signature = ServerApi.sign(list);
        call = restApi.sendReceipt(signature, r, deviceId, fineUid, "android-penalty", cid);

        return call;
    }

    /**
     * Same signing and return pattern as sendReceipt2, aimed at the send-gibdd-answer endpoint.
     */
    public synchronized static Call<ReceiptInfo> sendGibddOrder2(Context context, String deviceId, String fineUid) {
        Retrofit retrofit = getRetrofit();
        FinesRestApi restApi = retrofit.create(FinesRestApi.class);

        Call<ReceiptInfo> call = null;

        List<String> list = new ArrayList<>();
        String r = ServerApi.newRequestId();
        list.add(r);
        list.add(fineUid);
        list.add(deviceId);
        list.add("android-penalty");
        String cid = ClientUtils.getAppVersion(context);
        list.add(cid);

        String signature = ServerApi.sign(list);
        call = restApi.sendGibddOrder(signature, r, deviceId, fineUid, "android-penalty", cid);

        return call;
    }


    /**
     * Signs request id, the passed value, application and version; the passed value goes out as
     * the uin query parameter.
     */
    public synchronized static Call<FineInfoByOrder> getFineInfoByOrder2(Context context, String deviceId) {
        Retrofit retrofit = getRetrofit();
        FinesRestApi restApi = retrofit.create(FinesRestApi.class);

        Call<FineInfoByOrder> call = null;

        List<String> list = new ArrayList<>();
        String r = ServerApi.newRequestId();
        list.add(r);
        list.add(deviceId);
        list.add("android-penalty");
        String cid = ClientUtils.getAppVersion(context);
        list.add(cid);


        String signature = ServerApi.sign(list);
        call = restApi.getFineInfoByOrder(signature, r, deviceId, "android-penalty", cid);

        return call;
    }


    /**
     * Each document is flattened into indexed form fields. For two documents the map holds
     * documents[0][number], documents[0][type], documents[1][number] and documents[1][type]; an
     * empty list sends none.
     */
    public synchronized static Call<LastCheckFineData> getLastCheckFines(Context context, List<DocInfoShort> documents) {
        Retrofit retrofit = getRetrofit();
        FinesRestApi restApi = retrofit.create(FinesRestApi.class);

        Call<LastCheckFineData> call = null;

        List<String> list = new ArrayList<>();
        String r = ServerApi.newRequestId();
        list.add(r);
        list.add("android-penalty");
        String cid = ClientUtils.getAppVersion(context);
        list.add(cid);
        // The signature covers only request id, application and version, so the document fields
        // are not part of it.
        String signature = ServerApi.sign(list);
        Map<String, String> fields = new HashMap<>();
        for (int i = 0; i < documents.size(); i++) {
            fields.put("documents[" + i + "][number]", documents.get(i).getNumber());
            fields.put("documents[" + i + "][type]", documents.get(i).getType());
        }
        call = restApi.getLastCheckDocInfo(signature, r, "android-penalty", cid, fields);

        return call;
    }

    /**
     * Вызов sendInstallSource в отдельном потоке
     */
    public static void sendInstallSourceInBackground(final Context context, final String deviceId, final boolean forseSend) {
        // A new thread for each call; nothing is returned, and the outcome shows only in the
        // stored sent flag.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                sendInstallSource(context, deviceId, forseSend);
            }
        });
        thread.start();
    }

    /**
     * Потокобезопасная(synchronized) отправка данных об источнике установки приложения и прочих маркетинговых данных
     *
     * @param context       текущий контекст
     * @param deviceId      id устройства
     * @param forseSend     если данных для отправки ещё нет - повторить попытку через 5 секунд
     */
    public static void sendInstallSource(final Context context, final String deviceId, final boolean forseSend) {
        // The lock makes one run finish reading the flag, posting the JSON and clearing the flag
        // before the next run reads it, so overlapping calls cannot both post the same JSON.
        synchronized (installSourceLock) {
            // запускаем отправку json и пр. маркет. данных на наш сервер если ее еще не было

            // для этого здесь и сейчас проверим, есть ли json с данными для отправки
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String installSourceJson = sp.getString("appsflyer_json", "");
            // The flag defaults to true and means the JSON still has to be sent. It becomes false
            // only after the server answers "ok", and after that every later call does nothing.
            boolean isInstallSourceJsonOnServer = sp.getBoolean("install_source_json_send_server", true);
            if (isInstallSourceJsonOnServer) {

                // если json есть - начинаем его отправку на сервер
                if (!StringUtils.isEmpty(installSourceJson)) {

                    Retrofit retrofit = getRetrofit();
                    FinesRestApi restApi = retrofit.create(FinesRestApi.class);
                    Call<InstallSource> getInstallSource = null; // то, что возвратит сервер в ответ на запрос сохранения json


                    List<String> list = new ArrayList<>();
                    String r = ServerApi.newRequestId();
                    list.add(r);
                    list.add("android-penalty");
                    list.add(installSourceJson);
                    list.add(deviceId);


                    // Falls back to "unknown" when the application has no app tracker; the same
                    // value is signed and sent.
                    String googleClientId = "unknown";
                    Tracker mTracker = ((MyApplication) context.getApplicationContext()).getTracker(MyApplication.TrackerName.APP_TRACKER);
                    if (mTracker != null) {
                        googleClientId = AnalyticsUtils.getClientId(mTracker);
                    }
                    list.add(googleClientId);
                    String cid = ClientUtils.getAppVersion(context);
                    list.add(cid);

                    // подпись из всех параметров запроса
                    String signature = ServerApi.sign(list);
                    // Any exception or non-"ok" reply leaves the flag true, so the next call, for
                    // example the next stored short id, tries again.
                    try {
                        // пытаемся отправить json на сервер
                        getInstallSource = restApi.getInstallSource(signature, r, deviceId, installSourceJson, googleClientId, "android-penalty", cid);
                        Response<InstallSource> installSourceResponse = getInstallSource.execute();
                        if (installSourceResponse != null && installSourceResponse.isSuccessful()) {
                            InstallSource installSource = installSourceResponse.body();
                            if (installSource != null && installSource.status != null && installSource.status.equals("ok")) {
                                sp.edit().putBoolean("install_source_json_send_server", false).commit();
                            }
                        }
                        // если json не был отправлен, попробуем сделать это еще раз потом
                    } catch (Exception e) {
                    }


                } else {

                    // A retry is scheduled only when the JSON is still empty and the caller asked
                    // for a forced send.
                    if (forseSend) {
                        // json ещё нет - повторяем попытку через 5 секунд
                        try {
                            // Timer runs the retry on its own background thread 5000 ms later,
                            // outside the lock held now.
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // The retry passes false, so an empty JSON at that point
                                    // schedules nothing further and each forced call retries at
                                    // most once.
                                    sendInstallSource(context, deviceId, false);
                                }
                            }, 5000);
                        } catch (Exception e) {
                        }

                    }
                }
            }
        }

    }
}
