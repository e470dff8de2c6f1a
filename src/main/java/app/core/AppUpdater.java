/*
 * Checks a remote endpoint for a newer app version and offers it in a dialog. run goes on only
 * while the activity exists, ImageUtils.canCheckForUpdates allows it and the next-check time kept
 * in SharedPreferences has passed. fetchUpdateInfo then fills the update fields over HTTP, and
 * showIfNeeded posts the dialog to the UI thread. Each outcome moves the next check forward by a
 * different interval. The synchronized methods share the instance lock, so fetching and the
 * preference reads and writes do not interleave.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.fenromex.R;
import org.fenromex.utils.rest.HttpHelper;

public class AppUpdater implements Runnable {
    /**
     * Weak so a pending check does not hold a finished activity; every method returns early once
     * it is cleared.
     */
    public WeakReference activityRef;
    /**
     * The <app> and <ver> placeholders are replaced in this field itself, so later calls reuse the
     * filled URL. The host is the fines server's setting fines.api.base, the update host by default.
     */
    public String updateUrl = System.getProperty("fines.api.base", "https://service.updates.example") + "/fines/update-app.php?app=<app>&ver=<ver>&platform=Android";
    /**
     * Filled only by a successful fetchUpdateInfo; an empty description means there is nothing to
     * show.
     */
    public String versionName = "", fileSize = "", description = "", downloadUrl = "";

    public AppUpdater(Activity activity) {
        activityRef = new WeakReference(activity);
    }

    public void showIfNeeded() {
        final Activity act = (Activity) activityRef.get();
        // Skips a missing or finishing activity, because the dialog needs a live window to attach
        // to.
        if (act == null || act.isFinishing() || StringUtils.isEmpty(description)) return;
        act.runOnUiThread(() -> showUpdateDialog(act));
    }

    private void showUpdateDialog(Activity act) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(R.string.update_request_title);
        builder.setMessage(description)
           .setCancelable(false)
           .setPositiveButton(R.string.update_request_action, (dialog, id) -> openDownloadPage(act, dialog, id))
           .setNegativeButton(R.string.dialog_close, (dialog, id) -> postponeUpdate(dialog, id));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void postponeUpdate(DialogInterface dialog, int id) {
        // 1000*3600*24*5 = 432,000,000 ms from now, so isCheckDue stays false for five days.
        setNextCheckTime(System.currentTimeMillis() + 1000L*3600L*24L*5L);//5 days
        dialog.cancel();
    }

    private void openDownloadPage(Activity act, DialogInterface dialog, int id) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
        // When no installed app can open the URL, a toast is shown instead of starting the intent.
        if (intent.resolveActivity(act.getPackageManager()) != null) {
            act.startActivity(intent);
        } else {
            Toast.makeText(act, R.string.notFoundSuitableApp, Toast.LENGTH_SHORT).show();
        }
    }

    public final synchronized boolean fetchUpdateInfo() {
        Activity act = (Activity) activityRef.get();
        if (act == null) return false;
        updateUrl = updateUrl.replaceFirst("<app>", act.getPackageName());
        try {
            PackageInfo pinfo = act.getPackageManager().getPackageInfo(act.getPackageName(),0);
            updateUrl = updateUrl.replaceFirst("<ver>", pinfo.versionName);
            String res = HttpHelper.httpGet(updateUrl);
            // A reply containing the marker is taken as an update: its first four characters are
            // dropped and the rest is parsed as JSON. Any other reply means no update, and the
            // next check waits a week.
            if (res.contains("Upd")) {
                res = res.substring(4);
                try {
                    JsonMap json = new JsonMap(res);
                    // An empty object goes down the same logging path as malformed JSON, which
                    // leaves the fields unchanged and sets no next time.
                    if (json.length() == 0) throw new JSONException("");
                    versionName = json.getString("version");
                    fileSize = json.getString("size");
                    description = json.getString("descr");
                    downloadUrl = json.getString("url");
                    // A successful fetch still moves the next check one day out.
                    setNextCheckTime(System.currentTimeMillis() + 1000L*3600L*24L);//+1 day
                    return true;
                } catch (JSONException ex) {
                    Logger.logException("Updater", ex);
                }
            } else {
                setNextCheckTime(System.currentTimeMillis() + 1000L*3600L*24L*7L);//+7 days
            }
        } catch (HttpHelper.RequestException ex) {
            Logger.logMessage("Updater","Load from server failed");
            // A failed request retries after a day. A missing package or bad JSON sets no time, so
            // the next run checks again.
            setNextCheckTime(System.currentTimeMillis() + 1000L*3600L*24L);//+1 day
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.logException("Updater", ex);
        }
        return false;
    }

    public final synchronized void setNextCheckTime(long time) {
        Activity act = (Activity) activityRef.get();
        if (act == null) return;
        SharedPreferences settings = act.getApplicationContext().getSharedPreferences("NEXT_UPDATE", Context.MODE_PRIVATE);
        settings.edit().putLong("checkTime", time).apply();
    }

    public synchronized boolean isCheckDue() {
        Activity act = (Activity) activityRef.get();
        if (act == null) return false;
        SharedPreferences sharedPref = act.getApplicationContext().getSharedPreferences("NEXT_UPDATE", Context.MODE_PRIVATE);
        // With no stored value the default 0 makes any current time due, so the first run always
        // checks.
        long due = System.currentTimeMillis() - sharedPref.getLong("checkTime", 0);
        return (due > 0);
    }

    @Override
    public void run() {
        Activity act = (Activity) activityRef.get();
        if (act == null) return;
        // The network fetch runs on whatever thread calls run; only the dialog moves to the UI
        // thread.
        if (!ImageUtils.canCheckForUpdates(act.getApplication())) return;
        if (!isCheckDue()) return;
        if (fetchUpdateInfo()) {
            showIfNeeded();
        }
    }
}
