/*
 * Builds one Retrofit client for the three statement requests on the app server's /api/ path, with
 * callbacks delivered on the main thread. An OkHttp interceptor attaches the stored cookies to
 * every request. It merges each Set-Cookie header of the response back into the set, keeping one
 * entry per cookie name. The calls belong to one session, so they must run in order on one
 * instance or on one restored cookie set: submitLetter, then submitCaptcha, then attachEmail with
 * a letter id.
 */
package main.java.org.fenromex.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import main.java.org.fenromex.data.items.statement.StatementAnswer;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.fenromex.utils.rest.RphApi;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * A statement (a letter to the traffic police about a fine) goes through the app's server in three
 * steps of one session: the captcha for the fine, the letter sent with the typed captcha, and an
 * email address the answer is sent to. The session lives in the server's cookies, which this
 * helper keeps (getCookies/setCookies) and sends with every request.
 */
public class StatementHelper {

    /** The captcha of a new statement: a Base64 image, or an error. */
    public static class CaptchaAnswer {
        /**
         * Gson keeps these initial values for fields the answer leaves out, so a missing field
         * reads as "", not null.
         */
        private String status = "";
        private String captcha_image = "";
        private String captcha_error = "";
        private String error_code = "";
        private String error_text = "";

        public String getStatus() { return status; }

        public String getCaptcha_image() { return captcha_image; }

        public String getCaptcha_error() { return captcha_error; }

        public String getError_code() { return error_code; }

        public String getError_text() { return error_text; }
    }

    /** The answer to the email attached to a sent letter. */
    public static class MailAnswer {
        private String status = "";
        private String error_code = "";
        private String error_text = "";

        public String getStatus() { return status; }

        public String getError_code() { return error_code; }

        public String getError_text() { return error_text; }
    }

    interface StatementApi {
        @FormUrlEncoded
        @POST("statement/get-captcha.php")
        Call<CaptchaAnswer> getCaptcha(@Field("fine_uid") String fineUid);

        @FormUrlEncoded
        @POST("statement/send.php")
        Call<StatementAnswer> send(@Field("captcha") String captcha);

        @FormUrlEncoded
        @POST("statement/send-email.php")
        Call<MailAnswer> sendEmail(@Field("letter_id") String letterId, @Field("email") String email);
    }

    /**
     * Entries are "name=value" strings; every access locks on this set, since the interceptor runs
     * on OkHttp's threads.
     */
    private final HashSet<String> cookies = new HashSet<>();
    private final StatementApi api;

    public StatementHelper(Context context) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder();
                    // Example: {"a=1", "b=2"} becomes "a=1; b=2" in the set's order; an empty set
                    // sends no Cookie header.
                    String cookie = String.join("; ", getCookies());
                    if (!cookie.isEmpty()) {
                        request.header("Cookie", cookie);
                    }
                    okhttp3.Response response = chain.proceed(request.build());
                    for (String header : response.headers("Set-Cookie")) {
                        // Only the name=value part is kept: "sid=abc; Path=/; HttpOnly" gives
                        // "sid=abc", and attributes such as expiry are dropped.
                        String value = header.split(";", 2)[0].trim();
                        synchronized (cookies) {
                            // The "=" keeps "sid" from also matching "sid2"; a new value replaces
                            // the old one with the same name.
                            String name = value.split("=", 2)[0] + "=";
                            // Iterates over a copy, because removing from the set while iterating
                            // it directly would throw ConcurrentModificationException.
                            for (String old : new ArrayList<>(cookies)) {
                                if (old.startsWith(name)) cookies.remove(old);
                            }
                            cookies.add(value);
                        }
                    }
                    return response;
                })
                .build();
        // Callbacks of enqueued calls run on the main thread, so they may touch views.
        api = new Retrofit.Builder()
                .baseUrl(RphApi.formatBaseUrl(context, "https://%s/api/"))
                .client(client)
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(StatementApi.class);
    }

    /** Starts a statement for the fine: its answer carries the captcha to type. */
    public Call<CaptchaAnswer> submitLetter(Context context, String fineUid) {
        // A null fine id is sent as an empty field rather than left out.
        return api.getCaptcha(fineUid == null ? "" : fineUid);
    }

    /** Sends the letter of this session with the typed captcha. */
    public Call<StatementAnswer> submitCaptcha(Context context, String captcha) {
        return api.send(captcha);
    }

    /** Asks for the answer to the sent letter at this address. */
    public Call<MailAnswer> attachEmail(Context context, String letterId, String email) {
        return api.sendEmail(letterId, email);
    }

    public HashSet<String> getCookies() {
        synchronized (cookies) {
            // Returns a copy, so callers can keep or persist it while requests change the live
            // set.
            return new HashSet<>(cookies);
        }
    }

    public void setCookies(HashSet<String> cookies) {
        synchronized (this.cookies) {
            this.cookies.clear();
            // Null leaves the set empty and starts with no session.
            if (cookies != null) {
                this.cookies.addAll(cookies);
            }
        }
    }
}
