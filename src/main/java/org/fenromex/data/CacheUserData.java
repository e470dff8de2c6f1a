/*
 * Caches each document's fines list as JSON in the private "DocumentCache" SharedPreferences.
 * Entries are keyed per car or driver slot index through MyFinesUserData.ik, and per-server count
 * and time values through ik2. saveFinesList writes the JSON, an expiry value and the save time.
 * getCachedFines returns the list only when the FinesHelper expiry check passes and the stored
 * document number matches the requested one; otherwise it deletes that slot's entries. Car and
 * driver entries use separate key names, chosen by the isDriver flag or by document type "2" (car
 * keys) or "1" (driver keys).
 */
package org.fenromex.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import app.core.FinesHelper;
import com.google.gson.GsonBuilder;
import app.core.StringUtils;

import org.fenromex.data.items.doc_info.DocInfoAdv;
import org.fenromex.data.items.doc_info.DocInfoFinesList;
import org.fenromex.data.items.doc_info.DocInfoShortFines;
import org.fenromex.data.items.fine.MyFineInfo;
import org.fenromex.utils.push.PushManager;

public abstract class CacheUserData {

	/**
	 * Removes the slot's three entries: JSON data, expiry and save time. The car save-time key is
	 * "CacheGisTime" with no "Car" prefix, and it must match the key used by saveFinesList and
	 * getCarGisTime. apply writes asynchronously.
	 */
	public static void clearCarAndDriverCache(Context context, int index, boolean isDriver) {
		SharedPreferences.Editor editor = getCachePreferences(context).edit();
		editor.remove(MyFinesUserData.ik(isDriver ? "CacheDriver" : "CacheCar", index));
		editor.remove(MyFinesUserData.ik(isDriver ? "DriverCacheGisTimeExpired" : "CarCacheGisTimeExpired", index));
		editor.remove(MyFinesUserData.ik(isDriver ? "DriverCacheGisTime" : "CacheGisTime", index));
		editor.apply();
	}

	/**
	 * Clears slot entries first, then server entries, and re-enables push only when asked.
	 */
	public static void clearDocumentCache(Context context, int index, String serverId, boolean isDriver, boolean enablePush) {
		clearCarAndDriverCache(context, index, isDriver);
		clearServerCache(context, serverId, isDriver);
		if (enablePush)
			PushManager.enablePush(context);
	}

	/**
	 * An empty serverId leaves everything untouched. commit writes synchronously, unlike the apply
	 * used for slot entries.
	 */
	public static void clearServerCache(Context context, String serverId, boolean isDriver) {
		if (!StringUtils.isEmpty(serverId)) {
			SharedPreferences.Editor editor = getCachePreferences(context).edit();
			editor.remove(MyFinesUserData.ik2(isDriver ? "DriverCacheServerCount" : "CarCacheServerCount", serverId));
			editor.remove(MyFinesUserData.ik2(isDriver ? "DriverCacheServerTime" : "CarCacheServerTime", serverId));
			editor.commit();
		}
	}

	/**
	 * Returns null when the expiry check fails, the stored JSON is empty, parsing throws, or the
	 * document numbers differ. The last two cases also clear the slot. For example, cached number
	 * "A1" with requested "B2" removes the slot's entries and returns null.
	 */
	public static ArrayList<MyFineInfo> getCachedFines(Context context, int index, String docNumber, boolean isDriver) {
		long expiryTime = isDriver ? getDriverCacheExpiry(context, index) : getCarCacheExpiry(context, index);
		if (FinesHelper.isTimestampInvalid(expiryTime))
			return null;
		String cachedJsonDocInfo = isDriver ? getDriverCacheData(context, index) : getCarCacheData(context, index);
		if (StringUtils.isEmpty(cachedJsonDocInfo))
			return null;
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<DocInfoShortFines>() {}.getType();
			DocInfoShortFines docInfoShortFines = gson.fromJson(cachedJsonDocInfo, type);
			String number = docInfoShortFines != null ? docInfoShortFines.getNumber() : null;
			// An empty requested number never matches, so it also clears the slot.
			if (StringUtils.isEmpty(docNumber) || docInfoShortFines == null ||
					!docNumber.equals(number)) {
				clearCarAndDriverCache(context, index, isDriver);
				return null;
			}
			return docInfoShortFines.getFinesList();
		} catch (Exception ignored) {
			clearCarAndDriverCache(context, index, isDriver);
			return null;
		}
	}

	public static String getCarCacheData(Context context, int index) {
		return getCachedString(context, MyFinesUserData.ik("CacheCar", index));
	}

	public static long getCarCacheExpiry(Context context, int index) {
		// Yields 0 when nothing was saved for this slot.
		return getCachePreferences(context).getLong(MyFinesUserData.ik("CarCacheGisTimeExpired", index), 0);
	}

	public static int getCarServerCount(Context context, String serverId) {
		// Yields -1 when no count is stored, which keeps "never saved" apart from a stored count
		// of 0.
		return getCachePreferences(context).getInt(MyFinesUserData.ik2("CarCacheServerCount", serverId), -1);
	}

	public static long getCarServerTime(Context context, String serverId) {
		return getCachePreferences(context).getLong(MyFinesUserData.ik2("CarCacheServerTime", serverId), 0);
	}

	public static long getCarGisTime(Context context, int index) {
		return getCachePreferences(context).getLong(MyFinesUserData.ik("CacheGisTime", index), 0);
	}

	/**
	 * An index of -1 means the document has no slot. Both that and any type other than "1" or "2"
	 * give null.
	 */
	public static ArrayList<MyFineInfo> getCachedFinesForDoc(Context context, DocInfoAdv docInfo) {
		ArrayList<MyFineInfo> cached = null;
		int index = docInfo.getIndex();
		if (index != -1)
			if ("2".equals(docInfo.getType()))
				cached = getCachedFines(context, index, docInfo.getNumber(), false);
			else if ("1".equals(docInfo.getType()))
				cached = getCachedFines(context, index, docInfo.getNumber(), true);
		return cached;
	}

	public static String getDriverCacheData(Context context, int index) {
		return getCachedString(context, MyFinesUserData.ik("CacheDriver", index));
	}

	public static long getDriverCacheExpiry(Context context, int index) {
		return getCachePreferences(context).getLong(MyFinesUserData.ik("DriverCacheGisTimeExpired", index), 0);
	}

	public static int getDriverServerCount(Context context, String serverId) {
		return getCachePreferences(context).getInt(MyFinesUserData.ik2("DriverCacheServerCount", serverId), -1);
	}

	public static long getDriverServerTime(Context context, String serverId) {
		return getCachePreferences(context).getLong(MyFinesUserData.ik2("DriverCacheServerTime", serverId), 0);
	}

	public static long getDriverGisTime(Context context, int index) {
		return getCachePreferences(context).getLong(MyFinesUserData.ik("DriverCacheGisTime", index), 0);
	}

	public static String getCachedString(Context context, String key) {
		// A missing key yields "", which getCachedFines treats as no cache.
		return getCachePreferences(context).getString(key, "");
	}

	public static SharedPreferences getCachePreferences(Context context) {
		return context.getSharedPreferences("DocumentCache", Context.MODE_PRIVATE);
	}

	/**
	 * Count and time are written together in one synchronous commit.
	 */
	public static void saveCarServerInfo(Context context, String serverId, int count, long time) {
		SharedPreferences.Editor editor = getCachePreferences(context).edit();
		editor.putInt(MyFinesUserData.ik2("CarCacheServerCount", serverId), count);
		editor.putLong(MyFinesUserData.ik2("CarCacheServerTime", serverId), time);
		editor.commit();
	}

	/**
	 * Serializes the fines into a DocInfoShortFines wrapper, then stores it under the car or
	 * driver keys for the list's slot, along with an expiry value and the current time.
	 */
	public static void saveFinesList(Context context, DocInfoFinesList finesList) {
		// The document fields of each fine are left out; the cached wrapper keeps the document data once
		String json = new GsonBuilder().addSerializationExclusionStrategy(new ExclusionStrategy() {
			@Override
			public boolean shouldSkipClass(Class<?> clazz) {
				return false;
			}

			@Override
			public boolean shouldSkipField(FieldAttributes f) {
				return f.getDeclaringClass() == MyFineInfo.class &&
						(f.getName().equals("docInfo") || f.getName().equals("docNumber") || f.getName().equals("docType"));
			}
		}).create().toJson(new DocInfoShortFines(finesList.getType(), finesList.getNumber(), finesList.getFines()));
		// With index -1 the JSON is built but nothing is stored.
		int index = finesList.getIndex();
		if (index != -1) {
			SharedPreferences.Editor editor = getCachePreferences(context).edit();
			// For a type other than "1" or "2", apply runs on an empty editor and nothing changes.
			if ("2".equals(finesList.getType())) {
				editor.putString(MyFinesUserData.ik("CacheCar", index), json);
				editor.putLong(MyFinesUserData.ik("CarCacheGisTimeExpired", index), finesList.getPaidAmount());
				editor.putLong(MyFinesUserData.ik("CacheGisTime", index), System.currentTimeMillis());
			} else if ("1".equals(finesList.getType())) {
				editor.putString(MyFinesUserData.ik("CacheDriver", index), json);
				editor.putLong(MyFinesUserData.ik("DriverCacheGisTimeExpired", index), finesList.getPaidAmount());
				editor.putLong(MyFinesUserData.ik("DriverCacheGisTime", index), System.currentTimeMillis());
			}
			editor.apply();
		}
	}

	/**
	 * Driver counterpart of saveCarServerInfo, using the driver key names.
	 */
	public static void saveDriverServerInfo(Context context, String serverId, int count, long time) {
		SharedPreferences.Editor editor = getCachePreferences(context).edit();
		editor.putInt(MyFinesUserData.ik2("DriverCacheServerCount", serverId), count);
		editor.putLong(MyFinesUserData.ik2("DriverCacheServerTime", serverId), time);
		editor.commit();
	}
}
