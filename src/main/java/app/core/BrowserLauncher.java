/*
 * Wraps every outgoing start in tryStartActivity, which catches the failures of startActivity, and
 * in startSafely, which adds the toast. The web, support, dialer and settings launchers build
 * their intent and pass it through startSafely, and many methods are further names that forward to
 * one of these. It also answers whether a package or a store is installed, gives the pending
 * intent flags and forwards the reading of extras to IntentExtrasReader.
 */
package app.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.pm.PackageInfoCompat;

import java.net.URISyntaxException;

import org.fenromex.R;
import org.fenromex.utils.rest.RphApi;

/**
 * Opens pages, dialers, settings and other apps from the screens. A start that no installed app can
 * handle never throws: the launchers show the "no suitable app" toast and report false where they
 * return a result.
 */
public final class BrowserLauncher {

    /**
     * The support page that opens in a browser when the in-app support chat is off for this device.
     */
    private static final String SUPPORT_PAGE = "https://%s/static/support.html";

    /**
     * The fixed page that openInstagram opens.
     */
    private static final String PHOTOS_PAGE = "https://social.example/app_photos";

    private BrowserLauncher() {
    }

    // Starting activities

    /**
     * Starts the intent from the activity. Returns false, without a toast, when the activity is
     * null or no app takes the intent.
     */
    public static boolean tryStartActivity(Activity activity, Intent intent) {
        if (activity == null || intent == null) {
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    /**
     * Parses an intent: link from a web page so that only a browsable activity can take it,
     * whatever component or selector the link names.
     */
    public static Intent parseIntentLink(String url) throws URISyntaxException {
        // Throws URISyntaxException for a link that does not parse; callers such as
        // BaseWebViewClient catch it.
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        // When resolving, the system uses a selector in place of the intent itself, so the
        // browsable category alone would not bind a link that sets one.
        intent.setSelector(null);
        return intent;
    }

    /**
     * Like tryStartActivity, but tells the user when no app can open the intent.
     */
    public static boolean startSafely(Activity activity, Intent intent) {
        if (tryStartActivity(activity, intent)) {
            return true;
        }
        if (activity != null) {
            // A null intent with a real activity also ends up here and shows the toast.
            Toast.makeText(activity, R.string.notFoundSuitableApp, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    public static void openIntent(Activity activity, Intent intent) {
        startSafely(activity, intent);
    }

    /**
     * Shows a chooser made with Intent.createChooser.
     */
    public static void startChooser(Activity activity, Intent chooser) {
        startSafely(activity, chooser);
    }

    public static void openChooser(Activity activity, Intent chooser) {
        startSafely(activity, chooser);
    }

    // Web pages

    /**
     * Opens the address in the user's browser (or in the app that owns such links). An empty
     * address does nothing.
     */
    public static void openExternal(Activity activity, String url) {
        // Null and empty both count as empty.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        startSafely(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openUrl(Activity activity, String url) {
        openExternal(activity, url);
    }

    public static void open(Activity activity, String url) {
        openExternal(activity, url);
    }

    /**
     * The support page, opened in the browser for devices where the in-app support is off.
     */
    public static void launch(Activity activity) {
        if (activity == null) {
            return;
        }
        // The activity is checked first because the page template is completed by
        // RphApi.formatUrl, which is given the activity's application context.
        openExternal(activity, RphApi.formatUrl(activity.getApplicationContext(), SUPPORT_PAGE));
    }

    public static void openCustomTab(Activity activity) {
        // Opens the same browser page as launch.
        launch(activity);
    }

    public static void openAlternativeSupport(Activity activity) {
        launch(activity);
    }

    /**
     * The store page for rating the app: the given address when there is one, otherwise the store
     * app's page for this package.
     */
    public static void openRateApp(Activity activity, String url) {
        if (activity == null) {
            return;
        }
        if (!TextUtils.isEmpty(url)) {
            openExternal(activity, url);
        } else {
            // With no address given, the store details link for this package name is used; with no
            // store installed, startSafely shows the toast.
            startSafely(activity, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        }
    }

    /**
     * The app's page in the photo network.
     */
    public static void openInstagram(Activity activity) {
        openExternal(activity, PHOTOS_PAGE);
    }

    // Phone

    /**
     * Opens the dialer with the number filled in; the user still presses call. Nothing happens for
     * a null activity or an empty number.
     */
    public static void dial(Activity activity, String phone) {
        if (activity == null || TextUtils.isEmpty(phone)) {
            return;
        }
        // ACTION_DIAL only fills in the dialer, so no call permission is needed. fromParts keeps
        // characters such as + or # from being read as URI syntax.
        startSafely(activity, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null)));
    }

    public static void openDialer(Activity activity, String phone) {
        dial(activity, phone);
    }

    /**
     * Also only opens the dialer, like dial; no call is placed.
     */
    public static void callPhone(Activity activity, String phone) {
        dial(activity, phone);
    }

    // Notification settings

    /**
     * The system screen with this app's notification settings (API 26+), or the app details screen
     * on older versions.
     */
    public static Intent notificationSettingsIntent(Context context) {
        Intent intent;
        // ACTION_APP_NOTIFICATION_SETTINGS and EXTRA_APP_PACKAGE exist from API 26, so older
        // systems get the app details screen instead.
        if (Build.VERSION.SDK_INT >= 26) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
        }
        return intent;
    }

    public static Intent getNotificationSettingsIntent(Context context) {
        return notificationSettingsIntent(context);
    }

    /**
     * True when the settings screen was opened.
     */
    public static boolean openNotificationSettings(Activity activity) {
        if (activity == null) {
            return false;
        }
        return startSafely(activity, notificationSettingsIntent(activity));
    }

    // Installed apps

    public static boolean isAppInstalled(Context context, String packageName) {
        // A version code of 0 still counts as installed; only -1 means missing.
        return getVersionCode(context, packageName) >= 0;
    }

    /**
     * The installed version code of the package, or -1 when it is not installed.
     */
    public static long getVersionCode(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return -1;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // getLongVersionCode includes the major version part on API 28 and later, so the value
            // can go beyond the int range.
            return PackageInfoCompat.getLongVersionCode(info);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return -1;
        }
    }

    public static boolean isVkInstalled(Context context) {
        return isAppInstalled(context, "com.vkontakte.android");
    }

    /**
     * True when some installed app store can open a store page.
     */
    public static boolean isStoreAvailable(Context context) {
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        try {
            // resolveActivity returns null when no activity takes the link, which is what false
            // stands for here.
            return intent.resolveActivity(context.getPackageManager()) != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    // Pending intents

    /**
     * FLAG_UPDATE_CURRENT, with FLAG_IMMUTABLE from API 23, as API 31 requires a mutability flag.
     */
    public static int pendingIntentFlags() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            // Immutable means that the app which fires the PendingIntent cannot fill in or change
            // the wrapped intent.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    public static int pendingFlags() {
        return pendingIntentFlags();
    }

    public static int getPendingIntentFlags() {
        return pendingIntentFlags();
    }

    // Extras

    public static <T> T readParcelable(Parcel parcel, Class<T> cls) {
        // The parcel and extras readers all forward to IntentExtrasReader with the expected class;
        // getSerializable uses the same getExtra call as the parcelable ones.
        return IntentExtrasReader.readParcelable(parcel, cls);
    }

    public static <T> T getParcelable(Intent intent, String key, Class<T> cls) {
        return IntentExtrasReader.getExtra(intent, key, cls);
    }

    public static <T> T getParcelableExtra(Intent intent, String key, Class<T> cls) {
        return IntentExtrasReader.getExtra(intent, key, cls);
    }

    public static <T> T getSerializable(Intent intent, String key, Class<T> cls) {
        return IntentExtrasReader.getExtra(intent, key, cls);
    }
}
