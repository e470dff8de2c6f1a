/*
 * Sends blocking HTTP GET and form POST requests through one shared OkHttpClient, wrapped by the
 * Firebase performance tracer, and returns the response body as a string. Every failure, whether a
 * network error, a non-200 status or an unreadable body, becomes a RequestException. That
 * exception carries a string resource id for the user message, an optional parameter and, for
 * POST, a numeric code that tells the causes apart. It also builds a statement text from user
 * details through TextCodec and a localized template.
 */
package main.java.org.fenromex.utils;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import app.core.CrashReporter2;
import common.NumberParser;
import common.TextCodec;
import app.core.StringUtils;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.fenromex.R;

public class HttpHelper {

	/**
	 * Shared by both request methods; calls block the calling thread for up to these 70-second
	 * connect and read limits.
	 */
	public static OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(70, TimeUnit.SECONDS)
			.readTimeout(70, TimeUnit.SECONDS)
			.build();

	/**
	 * Holds a message resource id plus parameter rather than ready text, so the caller formats the
	 * message; code stays 0 unless the three-argument constructor sets it, which only httpPost
	 * uses.
	 */
	public static class RequestException extends Exception {
		public final int messageStringID;
		public final String messageParameter;
		public int code = 0;

		public RequestException(int messageStringID) {
			this.messageStringID = messageStringID;
			// Empty rather than null, so getMessageParameter returns a string even when no
			// parameter was given.
			messageParameter = "";
		}

		public int getCode() {
			return code;
		}

		public int getMessageStringID() {
			return messageStringID;
		}

		public String getMessageParameter() {
			return messageParameter;
		}

		public RequestException(int messageStringID, String messageParameter) {
			this.messageStringID = messageStringID;
			this.messageParameter = messageParameter;
		}

		public RequestException(int messageStringID, String messageParameter, int code) {
			this(messageStringID, messageParameter);
			this.code = code;
		}
	}

	/**
	 * GET запрос
	 */
	public static String httpGet(String url) throws RequestException {
		Request request = new Request.Builder().url(url).build();
		Response response;
		try {
			// Runs synchronously on the calling thread; the Firebase wrapper records timing for
			// the call.
			response = FirebasePerfOkHttpClient.execute(client.newCall(request));
		} catch (IOException e) {
			// Only TLS handshake failures go to the crash reporter; every IOException ends in the
			// same server-unavailable error with code 0.
			if (e instanceof SSLHandshakeException) {
				CrashReporter2.getInstance().recordException(e);
			}
			throw new RequestException(R.string.server_unavailable);
		}
		// Any status but 200, including other 2xx codes, is an error; the response is closed first
		// because its body will not be read, and the status becomes the message parameter, e.g.
		// "404".
		if (response.code() != 200) {
			response.close();
			throw new RequestException(R.string.error_http_code, response.code() + "");
		}
		String serverResponse ;
		try {
			// string() reads the whole body; a null body shows up as the caught
			// NullPointerException.
			serverResponse = response.body().string();
		} catch (IOException | NullPointerException e) {
			throw new RequestException(R.string.server_can_not_read_response_message);
		}
		return serverResponse;
	}

	/**
	 * Формирует заявление для авторизации в ГИБДД
	 * @param sur_name Фамилия
	 * @param name Имя
	 * @param patronymic Отчество
	 * @return Заявление или пустая строка
	 */
	public static String buildGibddAuthStatement(Context context, String sur_name, String name, String patronymic, String email, String param_data, String vin) {
		boolean isPatronymicEmpty;
		String patronymicText;
		if (!StringUtils.isEmpty(patronymic)) {
			patronymicText = TextCodec.b(patronymic);
			isPatronymicEmpty = false;
		} else {
			patronymicText = "";
			isPatronymicEmpty = true;
		}

		// A statement is built when patronymic is empty, with "" passed into the template, or when
		// TextCodec.b returned non-empty text for it; otherwise, or when TextCodec.a returns
		// empty, the result is "". The surname is upper-cased before filling the template.
		if (!StringUtils.isEmpty(patronymicText) || isPatronymicEmpty) {
			String statement = TextCodec.a(vin, context.getString(R.string.StatementGibddAuth, sur_name.toUpperCase(), name, patronymicText, email, param_data));

			if (!StringUtils.isEmpty(statement))
				return statement;
		}

		return "";
	}


	/**
	 * POST запрос
	 */
	public static String httpPost(Context context, String url, LinkedHashMap<String, String> fields) throws RequestException {
		FormBody.Builder formBodyBuilder = new FormBody.Builder();
		for (Map.Entry<String, String> item : fields.entrySet()) {
			// Null or empty values are sent as empty fields, so every key reaches the form, in the
			// map's insertion order.
			formBodyBuilder.add(item.getKey(), StringUtils.isEmpty(item.getValue()) ? "" : item.getValue());
		}
		FormBody formBody = formBodyBuilder.build();
		Request request = new Request.Builder().url(url).post(formBody).build();
		Response response;

		try {
			response = FirebasePerfOkHttpClient.execute(client.newCall(request));
		} catch (IOException e) {
			if (e instanceof SSLHandshakeException) {
				CrashReporter2.getInstance().recordException(e);
				throw new RequestException(R.string.service_unavailable, "", -12);
			} else if (context != null && NumberParser.isNetworkConnected(context)) {
				throw new RequestException(R.string.service_unavailable, "", -11);
			} else {
				throw new RequestException(R.string.server_unavailable, "", -10);
			}
		}

		int code = response.code();
		if (code != 200) {
			response.close();
			// Statuses up to and including 500 put the status in the message parameter; higher
			// ones show the generic service-unavailable message. Both keep the status in code,
			// e.g. 503 gives service_unavailable with code 503.
			if (code <= 500) {
				throw new RequestException(R.string.error_http_code, code + "", code);
			} else {
				throw new RequestException(R.string.service_unavailable, "", code);
			}
		}
		String serverResponse;
		try {
			serverResponse = response.body().string();
		} catch (IOException | NullPointerException e) {
			// -13 marks a status-200 response whose body could not be read.
			throw new RequestException(R.string.server_can_not_read_response_message, "", -13);
		}
		return serverResponse;
	}

}
