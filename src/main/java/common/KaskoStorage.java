/*
 * Keeps one process-wide instance over a private preferences file. The info is read from JSON on
 * the first getKaskoInfo and then held in memory, so callers change that object and call save or
 * saveResult to write it back. clear wipes the file and the cached object and posts
 * AutoChangedEvent. All access is synchronized on the instance.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;
import main.java.org.fenromex.data.kasco.AutoItem;
import main.java.org.fenromex.data.kasco.KaskoInfo;
import main.java.org.fenromex.data.kasco.item.KaskoResult;

/**
 * The older KASKO calculator's data: the car and drivers being calculated (kept in its own
 * preferences file, so that the steps and a new start of the app find them again) and the last
 * calculation's offers.
 */
public class KaskoStorage {

    private static final String PREFS = "kasko_storage";
    private static final String KEY_INFO = "kasko_info";
    private static final String KEY_RESULT = "kasko_result";

    private static KaskoStorage instance;

    private final SharedPreferences prefs;
    private KaskoInfo kaskoInfo;

    private KaskoStorage(Context context) {
        // Only the application context is kept, so the singleton holds no activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized KaskoStorage getInstance(Context context) {
        if (instance == null) {
            instance = new KaskoStorage(context);
        }
        return instance;
    }

    /** The info being calculated (the stored one, else a new one with an empty car). */
    public synchronized KaskoInfo getKaskoInfo() {
        if (kaskoInfo == null) {
            // Loaded once; later calls return the same object, so every step shares its edits
            // until clear.
            kaskoInfo = loadKaskoInfo();
        }
        return kaskoInfo;
    }

    /** The stored info as last saved; a new one with an empty car when none was saved. */
    public synchronized KaskoInfo loadKaskoInfo() {
        KaskoInfo stored = null;
        String json = prefs.getString(KEY_INFO, null);
        if (json != null) {
            try {
                // JSON that cannot be parsed is dropped and treated as if nothing was saved.
                stored = new Gson().fromJson(json, KaskoInfo.class);
            } catch (RuntimeException ignored) {
            }
        }
        if (stored == null) {
            stored = new KaskoInfo();
        }
        // Callers can rely on a non-null auto item, even when the saved JSON has none.
        if (stored.getAutoItem() == null) {
            stored.setAutoItem(new AutoItem());
        }
        return stored;
    }

    public synchronized void save() {
        // Writes the cached object, loading it first if needed; apply writes in the background.
        prefs.edit().putString(KEY_INFO, new Gson().toJson(getKaskoInfo())).apply();
    }

    /** Keeps the info the offers were calculated for, and the offers. */
    public synchronized void saveResult(Context context, KaskoResult result) {
        prefs.edit().putString(KEY_INFO, new Gson().toJson(getKaskoInfo()))
                .putString(KEY_RESULT, new Gson().toJson(result)).apply();
    }

    /** Forgets the car, drivers and offers; the calculator starts again with an empty car. */
    public synchronized void clear(Context context) {
        prefs.edit().clear().apply();
        // With the cache dropped, the next getKaskoInfo loads from the now empty file and gets a
        // new info with an empty car.
        kaskoInfo = null;
        EventBus.getDefault().post(new AutoChangedEvent());
    }
}
