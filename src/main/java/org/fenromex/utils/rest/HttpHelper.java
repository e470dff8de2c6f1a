/*
 * Runs blocking HTTP GET and form POST requests on one shared OkHttp client, routed through the
 * Firebase Performance OkHttp wrapper. Failures become RequestException values that carry a string
 * resource id, an optional message parameter and a numeric code. Only status 200 counts as
 * success, and its body is returned as text. buildGibddStatement separately assembles statement
 * text from a string resource.
 */
package org.fenromex.utils.rest;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import app.core.ImageUtils;
import app.core.CrashReporter2;
import app.core.StringUtils;
import app.core.TemplateFormatter;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.fenromex.R;

public abstract class HttpHelper {

    /**
     * Shared by both request methods, with 70-second connect and read timeouts.
     */
    public static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(70, TimeUnit.SECONDS)
            .readTimeout(70, TimeUnit.SECONDS)
            .build();

    /**
     * Carries what is needed to show an error: a string resource id, a parameter such as the HTTP
     * status text, and a code. The code stays 0 unless the three-argument constructor sets it.
     */
    public static class RequestException extends Exception {
        private final String messageParameter;
        private final int messageStringID;
        private int code = 0;

        public RequestException(int id) {
            this.messageStringID = id;
            this.messageParameter = "";
        }

        public int getCode() {
            return code;
        }

        public int getMessageStringId() {
            return messageStringID;
        }

        public String getMessageParameter() {
            return messageParameter;
        }

        public RequestException(int id, String param) {
            this.messageStringID = id;
            this.messageParameter = param;
        }

        public RequestException(int id, String param, int code) {
            this.messageStringID = id;
            this.messageParameter = param;
            this.code = code;
        }
    }

    /**
     * Blocking GET. A transport failure throws server_unavailable, and a handshake failure is also
     * recorded. Status 200 returns the body. Any other status, whether 204 or 404, throws
     * error_http_code with the status as parameter and code 0.
     */
    public static String httpGet(String url) throws RequestException {
        Request request = new Request.Builder()
                .url(url)
                .build();

        Response response;
        try {
            response = FirebasePerfOkHttpClient.execute(client.newCall(request));
        } catch (IOException e) {
            if (e instanceof SSLHandshakeException) {
                CrashReporter2.getInstance().recordException(e);
            }
            throw new RequestException(R.string.server_unavailable);
        }

        if (response.code() == 200) {
            try {
                // A null body makes string() throw NullPointerException, which is handled the same
                // way as a read failure.
                return response.body().string();
            } catch (IOException|NullPointerException ex) {
                throw new RequestException(R.string.server_can_not_read_response_message);
            }
        } else {
            response.close();
            throw new RequestException(R.string.error_http_code, "" + response.code());
        }
    }

    /**
     * Returns "" unless a statement is built. An empty statement_org is allowed and leaves org
     * empty. A non-empty one that normalizes to empty gives "". number must be non-null, since it
     * is upper-cased.
     */
    public static String buildGibddStatement(Context context, String number, String auth_code, String statement_org, String fio, String statement_address, String org_address) {
        boolean empty_org = false;
        String org;
        if (StringUtils.isEmpty(statement_org)) {
            empty_org = true;
            org = "";
        } else {
            org = TemplateFormatter.normalize(statement_org);
        }
        String statement = "";
        if (empty_org || !StringUtils.isEmpty(org)) {
            // The resource text is filled with the number, auth code, org, fio and address, then
            // passed with org_address to TemplateFormatter.format. An empty result also yields "".
            String formatted = TemplateFormatter.format(org_address, context.getString(R.string.StatementGibddAuth,
                    number.toUpperCase(), auth_code, org, fio, statement_address));
            if (!StringUtils.isEmpty(formatted)) {
                statement = formatted;
            }
        }
        return statement;
    }

    /**
     * Entries are sent in the map's insertion order; null or empty values are sent as "". Codes:
     * -12 handshake failure, -11 other I/O failure when ImageUtils.isPhone is true, -10 any other
     * I/O failure, -13 unreadable body. context may be null.
     */
    public static String httpPost(Context context, String url, LinkedHashMap<String, String> params) throws RequestException {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // Null or empty values become "", so every key is still sent.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            formBuilder.add(entry.getKey(), StringUtils.isEmpty(entry.getValue()) ? "" : entry.getValue());
        }
        FormBody formBody = formBuilder.build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        Response response;
        try {
            response = FirebasePerfOkHttpClient.execute(client.newCall(request));
        } catch (IOException e) {
            if (e instanceof SSLHandshakeException) {
                CrashReporter2.getInstance().recordException(e);
                throw new RequestException(R.string.service_unavailable, "", -12);
            }
            if (context != null && ImageUtils.isPhone(context)) {
                throw new RequestException(R.string.service_unavailable, "", -11);
            }
            throw new RequestException(R.string.server_unavailable, "", -10);
        }

        if (response.code() == 200) {
            try {
                return response.body().string();
            } catch (IOException |NullPointerException ex) {
                throw new RequestException(R.string.server_can_not_read_response_message, "", -13);
            }
        } else {
            response.close();
            // Statuses up to and including 500, for example 404 or 500, throw error_http_code with
            // the status text. Only codes above 500, such as 502, map to service_unavailable. Both
            // carry the status as code.
            if (response.code() <= 500) {
                throw new RequestException(R.string.error_http_code, "" + response.code(), response.code());
            }else {
                throw new RequestException(R.string.service_unavailable, "", response.code());
            }
        }
    }


}
