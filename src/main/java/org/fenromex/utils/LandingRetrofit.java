/*
 * Fetches landing-main.php from the server's /fines/ path through a lazily built Retrofit
 * instance. It parses the raw JSON body into a LandingMain that holds messages and device settings
 * keyed by their JSON keys. fetchLandingMain only creates the Call; the caller executes it and
 * passes the ResponseBody to parseLandingMain. That method returns null unless status is 1 and
 * both the messages and devices objects yield at least one usable entry.
 */
package main.java.org.fenromex.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import common.ServerConfig;
import app.core.StringUtils;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class LandingRetrofit {

	/**
	 * Created once by getRetrofit and then reused; later calls ignore their context, so the first
	 * call's ServerConfig fixes the base URL.
	 */
	public static Retrofit retrofit;

	public static class LandingMain {

		/**
		 * Only 1 counts as enabled; a missing status reads as 0 through optInt, so parsing gives
		 * up.
		 */
		public int status;
		/**
		 * Keyed by the JSON keys of the messages object; parseLandingMain replaces both maps with
		 * its own.
		 */
		public HashMap<String, Message> messages = new HashMap<>();
		public HashMap<String, Device> devices = new HashMap<>();

		public boolean isEnabled() {
			return status == 1;
		}

		public static class Message {
			public String title = "";
			public String text = "";
			public String text_button = "";
			public String url = "";

			public Message(String title, String text, String text_button, String url) {
				this.title = title;
				this.text = text;
				this.text_button = text_button;
				this.url = url;
			}

			/**
			 * Compares all four text fields, with two nulls counted as equal; hashCode below
			 * combines the same fields with the 31 multiplier, nulls giving 0, so equal messages
			 * hash alike.
			 */
			@Override
			public boolean equals(Object o) {
				if (this == o) {
					return true;
				}
				if (o==null || Message.class != o.getClass()) {
					return false;
				}

				Message message = (Message) o;

				if (title != null ? !title.equals(message.title) : message.title != null) {
					return false;
				}
				if (text != null ? !text.equals(message.text) : message.text != null) {
					return false;
				}
				if (text_button != null ? !text_button.equals(message.text_button) : message.text_button != null) {
					return false;
				}
				return !(url != null ? !url.equals(message.url) : message.url != null);
			}

			@Override
			public int hashCode() {
				int result = (title != null ? title.hashCode() : 0);
				result = 31 * result + (text != null ? text.hashCode() : 0);
				result = 31 * result + (text_button != null ? text_button.hashCode() : 0);
				result = 31 * result + (url != null ? url.hashCode() : 0);
				return result;
			}
		}

		public static class Device {
			public int visible;
			public ArrayList<String> message = new ArrayList<>();

			/**
			 * Keeps the given list itself, so the list may be null, which getFirstMessage checks.
			 */
			public Device(int visible, ArrayList<String> message) {
				this.visible = visible;
				this.message = message;
			}

			/**
			 * Null for a null or empty list; with single-message parsing the list always holds
			 * exactly one entry, possibly "".
			 */
			public String getFirstMessage() {
				if (message == null || message.size() == 0) {
					return null;
				}
				return message.get(0);
			}

			/**
			 * Only 1 counts; a missing visible field parses to 0.
			 */
			public boolean isVisible() {
				return visible == 1;
			}
		}
	}

	public interface LandingRestApi {

		/**
		 * Relative path resolved against the base URL ending in /fines/, with shortId sent as the
		 * short_id query parameter.
		 */
		@GET("landing-main.php")
		Call<ResponseBody> getLandingMainBody(@Query("short_id") String shortId);

	}

	/**
	 * Reads the body as text with org.json rather than the Gson converter; any exception, such as
	 * bad JSON, a failed read or unboxing a null multipleMessages, is swallowed and yields null.
	 */
	public static LandingMain parseLandingMain(ResponseBody responseBody, Boolean multipleMessages) {
		try {
			String responseBodyString = responseBody.string();
			JSONObject jsonObject = new JSONObject(responseBodyString);
			LandingMain landingMain = new LandingMain();
			landingMain.status = jsonObject.optInt("status");
			if (!landingMain.isEnabled()) {
				return null;
			}
			JSONObject jsonMessages = jsonObject.optJSONObject("messages");
			if (jsonMessages == null) {
				return null;
			}
			HashMap<String, LandingMain.Message> messages = new HashMap<>();
			Iterator<String> keys = jsonMessages.keys();
			while(keys.hasNext()) {
				String platform = keys.next();
				// Entries with an empty key or a non-object value are skipped; missing fields
				// become "", so an empty object {} still counts as a message.
				if (StringUtils.isEmpty(platform)) {
					continue;
				}
				JSONObject jsonMessage = jsonMessages.optJSONObject(platform);
				if (jsonMessage == null) {
					continue;
				}

				messages.put(platform, new LandingMain.Message(
						jsonMessage.optString("title", ""),
						jsonMessage.optString("text", ""),
						jsonMessage.optString("text_button", ""),
						jsonMessage.optString("url", "")));
			}
			// Null when no message survived the filter, even though status was 1.
			if (messages.size() <= 0) {
				return null;
			}

			JSONObject jsonDevices = jsonObject.optJSONObject("devices");
			if (jsonDevices == null) {
				return null;
			}
			HashMap<String, LandingMain.Device> devices = new HashMap<>();
			keys = jsonDevices.keys();
			while(keys.hasNext()) {
				String device = keys.next();
				if (StringUtils.isEmpty(device)) {
					continue;
				}
				JSONObject jsonDevice = jsonDevices.optJSONObject(device);
				if (jsonDevice == null) {
					continue;
				}
				ArrayList<String> deviceMessages = new ArrayList<>();
				// With multipleMessages, message is read as a JSON array, e.g. ["a","b"] gives two
				// entries; a missing or empty array leaves the list empty but still keeps the
				// device. Without it, message is read as one string.
				if (multipleMessages) {
					JSONArray jsonMessages1 = jsonDevice.optJSONArray("message");
					if (jsonMessages1 != null && jsonMessages1.length() > 0) {
						for (int j = 0; j < jsonMessages1.length(); j++) {
							deviceMessages.add(jsonMessages1.optString(j));
						}
					}
				} else {
					deviceMessages.add(jsonDevice.optString("message", ""));
				}

				devices.put(device, new LandingMain.Device(
						jsonDevice.optInt("visible"),
						deviceMessages));
			}
			// At least one device is required as well; the maps are assigned only after both
			// checks pass.
			if (devices.size() <= 0) {
				return null;
			}

			landingMain.messages = messages;
			landingMain.devices = devices;

			return landingMain;
		} catch (Exception ignored) {
		}
		return null;
	}

	/**
	 * Получить тело landing-main.php
	 */
	public static Call<ResponseBody> fetchLandingMain(Context context, String shortId) {
		// A new API proxy is created on each call; only the Retrofit instance is cached.
		LandingRestApi api = getRetrofit(context).create(LandingRestApi.class);
		return api.getLandingMainBody(shortId);
	}

	/**
	 * synchronized so two threads cannot both see null and build separate instances; the 20-second
	 * client here is separate from HttpHelper's client.
	 */
	public static synchronized Retrofit getRetrofit(Context context) {
		if (retrofit == null) {
			OkHttpClient client = new OkHttpClient.Builder()
					.connectTimeout(20, TimeUnit.SECONDS)
					.readTimeout(20, TimeUnit.SECONDS)
					.build();
			retrofit = new Retrofit.Builder()
					.baseUrl(new Formatter().format("%s/fines/", ServerConfig.getInstance(context).getBaseUrl()).toString())
					.client(client)
					.addConverterFactory(GsonConverterFactory.create())
					.build();
		}
		return retrofit;
	}

}
