/*
 * Holds one shared Retrofit for the fines server's service endpoints and checks whether that
 * server is under maintenance. checkServerAvailability first uses the last result stored in the
 * app preferences. It requests server-status.php only when that result is more than five minutes
 * old, then reports through ServerStatusCallback on the calling thread. The other methods return
 * Calls that have not run yet; their enqueued callbacks run on the main thread, and Gson parses
 * every answer except the raw landing body.
 */
package org.fenromex.utils.rest;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

import app.core.FinesHelper;
import app.core.PreferencesProvider;
import app.core.StringUtils;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.fenromex.data.AutoServiceResponse;
import org.fenromex.data.items.doc_info.DocInfoAdv;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Service requests of the fines server: its maintenance status, the insurance landing and the
 * auto services list. The base URL is {@code <base>/api/}, where the base is RphApi's one server
 * setting (system property fines.api.base).
 */
public abstract class SupportRetrofit {
    /**
     * Null until getRetrofit first runs, which is the only code here that assigns it.
     */
    public static Retrofit retrofit;

    /**
     * A stored availability result is trusted for 5 minutes (300000 ms).
     */
    private static final long CHECK_INTERVAL_MS = 5 * 60 * 1000L;

    /**
     * The server's maintenance answer. Only status "0" means the server is down; text is then the
     * message to show. Both fields are null until Gson fills them.
     */
    public static class ServerInfo {
        public String status;
        public String text;
    }

    /**
     * Result of checkServerAvailability. adv is the document passed to it (may be null) and
     * refresh is passed through unchanged.
     */
    public interface ServerStatusCallback {
        /**
         * A fresh check got no usable answer (transport error, unsuccessful response, no body or a
         * status other than "0"). Nothing has been stored; the receiver decides what to save in
         * prefs.
         */
        void onCheckFailed(SharedPreferences prefs, DocInfoAdv adv, boolean refresh);

        /**
         * The server reported maintenance, now or within the last 5 minutes. Its text is stored
         * under "server_available_error_text".
         */
        void onServerDown(DocInfoAdv adv, boolean refresh);

        /**
         * The server was found available within the last 5 minutes; no request was made.
         */
        void onServerAvailable(DocInfoAdv adv, boolean refresh);
    }

    public interface SupportRestApi {
        @GET("server-status.php")
        Call<ServerInfo> getServerStatus();

        @GET("landing-insurance.php")
        Call<ResponseBody> getInsuranceLanding(@Query("short_id") String shortId);

        @GET("get-services.php")
        Call<AutoServiceResponse> getFinesServices(@Query("short_id") String shortId);

        @GET
        Call<AutoServiceResponse> getAutoServices(@Url String url);
    }

    /**
     * Builds the shared instance once, with 20 s timeouts.
     */
    public static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();

            // Gson parses ServerInfo and AutoServiceResponse; ResponseBody returns go through
            // Retrofit's built-in converter and stay unparsed.
            retrofit = new Retrofit.Builder()
                    .baseUrl(RphApi.formatBaseUrl(null, "https://%s/api/"))
                    .client(client)
                    // Callbacks touch views (the insurance landing): delivered on the main thread, also where Retrofit does not detect Android.
                    .callbackExecutor(command -> new android.os.Handler(android.os.Looper.getMainLooper()).post(command))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    private static SupportRestApi api() {
        return getRetrofit().create(SupportRestApi.class);
    }

    /**
     * Tells the callback whether the fines server is available. A result stored less than 5
     * minutes ago (the abs() also makes a clock set back re-check) is used as it is; otherwise the
     * status is requested, blocking, so this must run off the main thread. A "0" status is stored
     * as unavailable with the server's text before onServerDown.
     */
    public static void checkServerAvailability(Context context, DocInfoAdv adv, boolean refresh,
                                               ServerStatusCallback callback) {
        SharedPreferences prefs = PreferencesProvider.getPreferences(context);
        // A missing time reads as 0, which is far more than five minutes before any current clock,
        // so the first call makes a request.
        long lastCheckTime = prefs.getLong("server_available_last_check_time", 0);
        // With the last check at 800,000 ms, a clock reading 1,000,000 gives 200,000 ≤ 300,000 and
        // the stored result is used. A clock set back to 400,000 gives |−400,000| = 400,000, so
        // the server is asked again.
        if (Math.abs(System.currentTimeMillis() - lastCheckTime) <= CHECK_INTERVAL_MS) {
            // Defaults to available when only the check time was stored.
            if (prefs.getBoolean("server_is_available", true)) {
                callback.onServerAvailable(adv, refresh);
            } else {
                callback.onServerDown(adv, refresh);
            }
            return;
        }

        ServerInfo serverInfo = null;
        try {
            // execute() runs synchronously on this thread, so the callback executor is not
            // involved and the callbacks below run here too.
            Response<ServerInfo> response = api().getServerStatus().execute();
            // An HTTP error status or an empty body leaves serverInfo null, which counts as a
            // failed check.
            if (response != null && response.isSuccessful()) {
                serverInfo = response.body();
            }
        } catch (Exception ignored) {
            // treated as a failed check below
        }

        // Only a definite "0" is acted on; "1", null, "" or a failed request all go to
        // onCheckFailed. Nothing is stored here, so whether the next call asks again depends on
        // what onCheckFailed saves.
        if (serverInfo == null || StringUtils.isEmpty(serverInfo.status) || !"0".equals(serverInfo.status)) {
            callback.onCheckFailed(prefs, adv, refresh);
        } else {
            // A null text is replaced by "", so this call never stores a null message.
            FinesHelper.saveServerAvailability(prefs, false, serverInfo.text == null ? "" : serverInfo.text);
            callback.onServerDown(adv, refresh);
        }
    }

    /**
     * The insurance landing of the device; the body is parsed by LandingRetrofit. Not executed.
     */
    public static Call<ResponseBody> getInsuranceLanding(String shortId) {
        return api().getInsuranceLanding(shortId);
    }

    /**
     * Auto services at a full URL (RphApi.getAutoServicesUrl). Not executed.
     */
    public static Call<AutoServiceResponse> getAutoServices(String url) {
        return api().getAutoServices(url);
    }

    /**
     * Auto services of the device with this short id, the same list as getAutoServices with
     * RphApi.getAutoServicesUrl. Not executed.
     */
    public static Call<AutoServiceResponse> fetchFinesServices(String shortId) {
        return api().getFinesServices(shortId);
    }
}
