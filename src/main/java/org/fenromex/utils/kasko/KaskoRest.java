/*
 * Fetches car marks and models through blocking HTTP helper calls and parses them, builds Retrofit
 * calls for offers and contacts, and reads a city name from preferences or the server. The
 * Retrofit instance is built on first use and shared by both Retrofit-based methods, with
 * callbacks delivered on the main thread. Marks and models throw RequestException on HTTP failure,
 * but any parse error is swallowed and turns into null or false.
 */
package main.java.org.fenromex.utils.kasko;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import main.java.org.fenromex.data.kasco.AutoItem;
import main.java.org.fenromex.data.kasco.AutoMark;
import main.java.org.fenromex.data.kasco.AutoParser;

import org.fenromex.utils.rest.HttpHelper;
import common.ServerUrls;
import app.core.StringUtils;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class KaskoRest {

	/**
	 * Created on the first getRetrofit call and reused afterwards, so the base URL and client
	 * settings are fixed from then on.
	 */
	private static Retrofit retrofit;
	interface KaskoRestApi {
		@FormUrlEncoded
		@POST
		Call<ResponseBody> getOffers(@Url String url, @Field("json") String json);

		@FormUrlEncoded
		@POST
		Call<ResponseBody> getContacts(@Url String url, @Field("json") String json);
	}


	private static Retrofit getRetrofit() {

		if (retrofit == null) {
			// Connect and read timeouts are 180 seconds each.
			OkHttpClient client = new OkHttpClient.Builder()
					.connectTimeout(180, TimeUnit.SECONDS)
					.readTimeout(180, TimeUnit.SECONDS)
					.build();

			retrofit = new Retrofit.Builder()
					.baseUrl(ServerUrls.kaskoBase())
					.client(client)
					// Callbacks start the next step: delivered on the main thread, also where Retrofit does not detect Android.
					.callbackExecutor(command -> new android.os.Handler(android.os.Looper.getMainLooper()).post(command))
					.addConverterFactory(GsonConverterFactory.create())
					.build();
		}

		return retrofit;
	}

	/**
	 * Blocks on a GET; a RequestException propagates, while any parser exception makes the result
	 * null.
	 */
	public static ArrayList<AutoMark> getMarks(Context context) throws HttpHelper.RequestException {
		String response = HttpHelper.httpGet(new ServerUrls(context).getMarksUrl());
		ArrayList<AutoMark> marks = null;
		try {
			marks = new AutoParser().parseMarks(response);
		} catch (Exception ignore) {
		}
		return marks;
	}

	public static boolean fetchModels(Context context, AutoItem item, ArrayList<AutoMark> marks) throws HttpHelper.RequestException {

		// Insertion order is kept, so the form fields are sent as mark, year, model.
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("mark", item.getMark());
		params.put("year", item.getYear());
		params.put("model", item.getModel());

		String response = HttpHelper.httpPost(context, new ServerUrls(context).getModelsUrl(), params);
		boolean result = false;
		try {
			// The parser works on the passed marks and item and returns whether it succeeded; any
			// exception yields false.
			result = new AutoParser().parseModels(marks, item, response);
		} catch (Exception ignore) {
		}
		return result;
	}


	public static Call<ResponseBody> requestContacts(Context context, String phone, String name, String rid, String source_rid) {

		JSONObject json = new JSONObject();
		// Stays null only if building the JSON throws; otherwise the call is returned unexecuted
		// for the caller to enqueue.
		Call<ResponseBody> result = null;
		try {
			json.put("phone", phone);
			json.put("name", name);
			json.put("request_id", rid);
			json.put("short_id", source_rid);
			KaskoRestApi restApi = getRetrofit().create(KaskoRestApi.class);
			result = restApi.getContacts(new ServerUrls(context).getContactsUrl(), json.toString());
		} catch (JSONException ignore) {

		}
		return result;

	}

	public static Call<ResponseBody> requestOffers(Context context, String jsonData) {
		KaskoRestApi restApi = getRetrofit().create(KaskoRestApi.class);
		// jsonData is sent unchanged as the "json" form field.
		return restApi.getOffers(new ServerUrls(context).getOffersUrl(), jsonData);
	}

	/**
	 * Serializes getCity callers so that at most one preference read or server lookup runs at a
	 * time.
	 */
	private static final Object lock = new Object();

	public static String getCity(Context context)
			throws HttpHelper.RequestException {
		synchronized (lock) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String cityName = prefs.getString("user_city_name", "");
			// Falls back to the server when no city was saved locally
			if (StringUtils.isEmpty(cityName)) {
				// The server result is returned without being saved to preferences here.
				cityName = HttpHelper.httpGet(new ServerUrls(context).getCityUrl());
			}
			return cityName;
		}
	}
}
