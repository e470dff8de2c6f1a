/*
 * Fetches and parses the landing payload from the fines server. getRetrofit lazily builds one
 * shared Retrofit with 20-second timeouts and callbacks on the main thread. requestLandingMain
 * returns an unexecuted Call for the raw response body. parseLandingMain reads that body by hand
 * into a LandingMain, or null.
 */
package org.fenromex.utils.rest;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import app.core.AppConfig;
import app.core.ImageUtils;
import app.core.JsonArrayWrapper;
import app.core.JsonMap;
import app.core.StringUtils;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.fenromex.data.items.LandingMain;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public abstract class LandingRetrofit {
    public static Retrofit retrofit;

    public static synchronized Retrofit getRetrofit(Context context) {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();

            Formatter formatter = new Formatter();
            // The base URL is the configured server host followed by /fines/, fixed by the context
            // of the first call.
            formatter.format("%s/fines/", AppConfig.getConfig(context).getServerHost());

            retrofit = new Retrofit.Builder()
                    .baseUrl(formatter.toString())
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(ContextCompat.getMainExecutor(context))
                    .build();
        }

        return retrofit;
    }

    public interface LandingRestApi {
        @GET("landing-main.php")
        Call<ResponseBody> getLandingMainBody(@Query("short_id") String shortId,
                                              @Query("platform") String platform,
                                              @Query("version") String version,
                                              @Query("os_version") String osVersion
        );
    }

    public static Call<ResponseBody> requestLandingMain(Context context, String shortId) {
        LandingRestApi restApi = getRetrofit(context).create(LandingRestApi.class);
        // Sends the short id along with the platform, a fixed app version string and the OS
        // version.
        return restApi.getLandingMainBody(shortId, "android", "8.8.4", ImageUtils.getAndroidVersion());
    }

    /**
     * Returns data only when the status passes isEnabled and at least one message and one device
     * have a non-empty key and an object value; otherwise it returns null. Any exception also
     * gives null: one from reading the body, from bad JSON, or from a null isService being
     * unboxed. string() consumes the body, so a body can be parsed only once.
     */
    public static LandingMain parseLandingMain(ResponseBody body, Boolean isService) {
        try {
            JsonMap jobj = new JsonMap(body.string());
            LandingMain data = new LandingMain();
            data.status = jobj.optInt("status");
            if (!data.isEnabled()) {
                return null;
            }
            JsonMap jsonMessages = jobj.optJSONObject("messages");
            if (jsonMessages != null) {
                Iterator<String> iterator;
                HashMap<String, LandingMain.Message> messages = new HashMap<>();
                for (iterator = jsonMessages.keys(); iterator.hasNext();) {
                    String msg_id = iterator.next();
                    if (!StringUtils.isEmpty(msg_id)) {
                        JsonMap msgJson = jsonMessages.optJSONObject(msg_id);
                        if (msgJson != null) {
                            messages.put(msg_id, new LandingMain.Message(msgJson.optString("title", ""),
                                    msgJson.optString("text", ""),
                                    msgJson.optString("text_button", ""),
                                    msgJson.optString("url", ""))
                            );
                        }
                    }
                }
                // Devices are read only when messages exist. Device keys are not checked against
                // message keys.
                if (messages.size() > 0) {
                    JsonMap devices = jobj.optJSONObject("devices");
                    if (devices != null) {
                        HashMap<String, LandingMain.Device> landingDevices = new HashMap<>();
                        for (iterator = devices.keys(); iterator.hasNext();) {
                            String msg_id = iterator.next();
                            if (!StringUtils.isEmpty(msg_id)) {
                                JsonMap deviceJson = devices.optJSONObject(msg_id);
                                if (deviceJson != null) {
                                    ArrayList<String> msg = new ArrayList<>();
                                    // For services, each device's message is an array of strings.
                                    // Otherwise it is a single string, "" when missing, wrapped in
                                    // a one-element list.
                                    if (isService) {
                                        JsonArrayWrapper ishodArray = deviceJson.optJSONArray("message");
                                        if (ishodArray != null && ishodArray.size() > 0) {
                                            for (int j = 0; j < ishodArray.size(); j++) {
                                                msg.add(ishodArray.stringAt(j));
                                            }
                                        }
                                    } else {
                                        msg.add(deviceJson.optString("message", ""));
                                    }
                                    landingDevices.put(msg_id, new LandingMain.Device(deviceJson.optInt("visible"), msg));
                                }
                            }
                        }
                        // Messages and devices are set together, so a returned object always has
                        // both maps non-empty.
                        if (landingDevices.size() > 0) {
                            data.messages = messages;
                            data.devices = landingDevices;
                            return data;
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
        return null;
    }

}
