/*
 * Keeps the app's sharing configuration, parsed from JSON, and answers many settings through
 * getData. Building an instance starts a background refresh that, under a class-wide lock,
 * downloads new JSON when the update interval has passed and stores it with the update time in the
 * SharingData preferences. getData looks in memory first, then at the stored JSON, then at a
 * bundled raw resource, and caches what it parses.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.HashMap;

import org.fenromex.R;
import org.fenromex.data.nofinebanner.FBanner;
import org.fenromex.utils.helper.OsagoHelper;
import org.fenromex.utils.rest.HttpHelper;

public class SharingDataStore extends PeriodicUpdater {

    /**
     * Static, so every instance, including the throwaway ones from forceCheckUpdate, runs the
     * check and the download one at a time.
     */
    public static final Object lock = new Object();
    public final SharedPreferences prefs;

    public final Context context;
    public SharingData data;

    public SharingDataStore(Context ctx) {
        super();
        prefs = getSharedPreferences(ctx);
        context = ctx;
        // The fields are assigned before the thread starts because the refresh reads prefs.
        new Thread(() -> refreshFromServer(ctx)).start();
    }

    public static void forceCheckUpdate(Context ctx) {
        // The new instance is discarded, and only the background refresh started by its
        // constructor matters.
        new SharingDataStore(ctx);
    }

    // Reloads the data from the server (fines.api.base) at most once a day and stores the raw JSON.
    private void refreshFromServer(Context ctx) {
        synchronized (lock) {
            // 24 * 60 * 60 * 1000 is 86,400,000 ms, which fits in an int.
            if (needUpdate(prefs, 24 * 60 * 60 * 1000, "SharingData")) {
                String json = "";
                try {
                    json = HttpHelper.httpGet(String.format("%s/fines/params.php?platform=android&version=%s", System.getProperty("fines.api.base", "https://api.fines-service.example"), "8.8.4"));
                } catch (HttpHelper.RequestException e) {
                    Logger.error("SharingData", "Get sharing data request failed");
                    // Returning before any write leaves the stored JSON and the update time as
                    // they were.
                    return;
                }
                Logger.debug("SharingData", "Load from server: " + json);
                SharingData data = SharingData.fromJson(json);
                // A response that fails to parse is neither stored nor timestamped, so the cached
                // data stays in use.
                if (data != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("dataJSON", json);
                    // The time and the JSON go into one editor, so apply commits them together.
                    updateLastUpdateTime(editor, "SharingData");
                    editor.apply();

                    OsagoHelper.chooseProvider(ctx);
                    setData(data);
                }
            }
        }
    }

    /**
     * Can still return null when memory, the stored JSON and the bundled default all fail to
     * parse.
     */
    public final SharingData getData() {
        if (data != null)
            return data;
        Logger.debug("SharingData", "Data is null");

        // A missing key yields "", which goes to fromJson like any stored text.
        data = SharingData.fromJson(prefs.getString("dataJSON", ""));

        Logger.debug("SharingData", "Load from preferences");

        if (data == null) {
            String defaultJSON = RawResourceReader.readText(context, R.raw.sharing_data, "default sharing data");
            data = SharingData.fromJson(defaultJSON);
            if (data != null) {
                Logger.debug("SharingData", "Load default value");
            } else
                if (!StringUtils.isEmpty(defaultJSON)) {
                // Only a non-empty default that fails to parse is reported, together with its
                // text.
                ArticleStorage.generateIdAndLog(context, "Can't parse default sharing data file", defaultJSON);
            }
            Logger.debug("SharingData", "Load default value");
        }
        return data;
    }

    public String getEmailSubject() {
        return getData().getEmailSubject();
    }

    public String getEmailText() {
        return getData().getEmailText();
    }

    public FBanner getBanner() {
        return getData().getNoFinesBanner();

    }

    public long getDelayMillis() {
        return getData().getInAppUpdatesTimeInterval();
    }

    public long getLimitValue() {
        // With no config, a fresh OsagoConfig supplies the default limit.
        if (getData().getOsagoConfig() == null)
            return new OsagoConfig().getLimit();
        return getData().getOsagoConfig().getLimit();
    }


    public final SharedPreferences getSharedPreferences(Context ctx) {
        return ctx.getSharedPreferences("SharingData", Context.MODE_PRIVATE);
    }

    public HashMap getExtras() {
        if (getData().getOsagoConfig() != null)
            return getData().getOsagoConfig().getExtras();
        else
            return null;
    }


    /**
     * Returns an empty string when there is no config or its details are empty.
     */
    public String getDetails() {
        if (getData().getOsagoConfig() != null &&
                !StringUtils.isEmpty(getData().getOsagoConfig().getDetails()))
            return getData().getOsagoConfig().getDetails();
        else
            return "";
    }

    public String getCaption() {
        return getData().getShareUrl();
    }

    public String getFooter() {
        return getData().getSupportPhone();
    }

    public int getCount() {
        return getData().whatsNewId;
    }

    public String getCode() {
        return getData().whatsNewIdJs;
    }

    public String getLabel() {
        return getData().getWhatsNewUrl();
    }

    /**
     * True unless a config exists and its enabled flag is explicitly false. A null flag counts as
     * enabled.
     */
    public boolean isEnabled() {
        return !hasDetails() || getData().getOsagoConfig().getEnabled() == null
                || getData().getOsagoConfig().getEnabled();
    }


    public boolean isDisableCheckPaySsl() {
        return getData().isDisableCheckPaySsl();
    }

    public boolean isOldDevice() {
        // True when chat v2 is switched off or the device SDK is below the configured minimum, for
        // example a minimum of 26 on SDK 24.
        return getData().isDisableSupportChatV2()
                || Build.VERSION.SDK_INT < getData().getSupportChatFromVer();
    }

    public boolean isHideStories() {
        return getData().isHideStories();
    }

    public boolean hasDetails() {
        return getData().getOsagoConfig() != null;
    }

    public boolean isSendFinesToSd() {
        return getData().isSendFinesToSd();
    }

    /** End of the user's OSAGO policy in milliseconds, 0 when none is known. */
    public long getOsagoEndDate() {
        return prefs.getLong("osago_end_date", 0L);
    }

    public final void setData(SharingData data) {
        // A null argument is ignored, keeping any earlier data.
        if (data == null)
            return;
        this.data = data;
        Logger.debug("SharingData", "Data has set");
    }
}
