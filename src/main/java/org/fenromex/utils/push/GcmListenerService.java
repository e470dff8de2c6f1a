/*
 * Receives Firebase data messages, keeps only those from one sender, and turns each into an
 * Android notification or hands it to the AppMetrica push SDK. onMessageReceived sends messages
 * without a "type" field to handleAppMetricaMessage and all others to handleTypedPush, which
 * dispatches by type code to the fines, news, payment, main-screen, universal and story handlers.
 * Each show method creates its channel if it is absent, builds the notification through
 * buildNotification (which applies priority and the time-of-day sound rule), attaches a
 * PendingIntent into the app, posts it, and usually reports the event to ArticleStorage. Story
 * pushes may first reload stories on a background thread before being shown.
 */
package org.fenromex.utils.push;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.appmetrica.analytics.push.provider.firebase.AppMetricaMessagingService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;

import app.core.Logger;
import androidx.core.app.NotificationCompat;
import app.core.StringUtils;
import app.core.FinesHelper;
import androidx.core.app.TaskStackBuilder;
import app.core.BrowserLauncher;
import app.core.TextHelper;
import app.core.ArticleStorage;
import app.core.JsonMap;
import app.core.ContextColors;
import org.fenromex.utils.FinesWidget;

import org.fenromex.MyApplication;
import org.fenromex.R;
import org.fenromex.data.MyFinesUserData;
import org.fenromex.data.extra.ExtraFineCarInfo;
import org.fenromex.data.extra.ExtraFineDocInfo;
import org.fenromex.data.extra.ExtraFineDriverInfo;
import org.fenromex.data.items.doc_info.DocInfoAdv;
import org.fenromex.data.items.doc_info.DocInfoFinesList;
import org.fenromex.data.items.story.Story;
import org.fenromex.ui.activity.MainActivity;
import org.fenromex.ui.activity.PushBrowserActivity;
import org.fenromex.ui.activity.fines.FinesPay;
import org.fenromex.ui.activity.fines.MyFinesCarListActivity2;
import org.fenromex.ui.activity.fines.MyFinesDriverListActivity;
import org.fenromex.utils.helper.PushPrefsHelper;
import org.fenromex.utils.rest.FinesApiRetrofit;
import org.fenromex.utils.rest.RphApi;
import org.fenromex.utils.rest.StoryHelper;

public class GcmListenerService extends FirebaseMessagingService {
    /**
     * Tag passed to Logger for every log line this service writes.
     */
    public final String logTag = "GcmListenerService";

    /**
     * From API 26 on, only the badge icon type is set, since priority then comes from the channel
     * importance; older versions get a raised priority directly on the builder.
     */
    public static void applyPriority(NotificationCompat.Builder builder) {
        if (Build.VERSION.SDK_INT >= 26) builder.setBadgeIconType(1);
        else builder.setPriority(2);
    }

    /**
     * Decides the builder-level sound; on API 26 and later the fines sound itself comes from the
     * channel created in createNotificationChannel.
     */
    public static void applySoundSettings(Context context, String channel, NotificationCompat.Builder builder){
        // Outside daytime hours notifications are posted silently
        if(isDaytime()) {
            // The fines channel's custom sound must be set on the builder only below API 26, where
            // channels don't exist; every other case uses the builder defaults.
            if ("id_fines_new".equals(channel) && Build.VERSION.SDK_INT < 26)
                builder.setSound(getNotificationSoundUri(context));
            else
                builder.setDefaults(1);
        } else {
            // setSilent suppresses sound for this notification even when its channel has one, so a
            // fines alert at 22:00 arrives quietly.
            builder.setSilent(true);
        }
    }

    /**
     * Removes a posted notification by the id it was posted with; "notification" is the standard
     * notification service name.
     */
    public static void cancelNotification(Context context, int id) {
        ((NotificationManager) context.getSystemService("notification")).cancel(id);
    }

    /**
     * Creates the channel only on API 26+ and only when no channel with this id exists yet, so
     * repeated calls leave an existing channel's settings unchanged.
     */
    public static void createNotificationChannel(Context context, String channel, String name) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
            if (notificationManager.getNotificationChannel(channel) == null) {
                // Default importance, white lights, no vibration, private lock-screen visibility
                // and a shown badge apply to every channel this class creates.
                NotificationChannel notificationChannel = new NotificationChannel(channel, name, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(false);
                notificationChannel.setLightColor(Color.WHITE);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationChannel.setShowBadge(true);
                // Only the fines channel gets the bundled sound, played with alarm usage; the
                // other channels keep the system default sound.
                if("id_fines_new".equals(channel)) {
                    AudioAttributes audioAttributes;
                    audioAttributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .build();
                    notificationChannel.setSound(getNotificationSoundUri(context), audioAttributes);
                }
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Opens the car fines list for the car at the given saved index; ExtraFineCarInfo gets only
     * the index and the document number, with empty or default values elsewhere, and the
     * notification id, message id and flag travel to the screen in ExtraFineDocInfo.
     */
    public static Intent buildCarFinesIntent(Context context, int index, int notificationId, DocInfoAdv item, boolean safetyMode, int messageId) {
        ExtraFineCarInfo carInfo = new ExtraFineCarInfo(index, null, null, null, item.getNumber(), false, null, 0, false, false, -1, null, null);
        return MyFinesCarListActivity2.Launcher.createIntent(context, carInfo, new ExtraFineDocInfo(notificationId, messageId, safetyMode));
    }

    /**
     * Driver counterpart of buildCarFinesIntent: name, number and index go into
     * ExtraFineDriverInfo, and the same ExtraFineDocInfo is attached.
     */
    public static Intent buildDriverFinesIntent(Context context, int index, int notificationId, DocInfoAdv item, boolean safetyMode, int messageId) {
        ExtraFineDriverInfo driverInfo = new ExtraFineDriverInfo(item.getName(), item.getNumber(), index, false);
        return MyFinesDriverListActivity.Companion.createIntent(context, driverInfo, new ExtraFineDocInfo(notificationId, messageId, safetyMode));
    }

    /**
     * Common base for every notification here: app icons and primary color, white light blinking
     * one second on and one second off, and the title reused as ticker; priority and sound are
     * applied last, so callers only add the content intent and post.
     */
    public static NotificationCompat.Builder buildNotification(Context context, String contentTitle, String subText, String channel) {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.drawable.ic_push_new_fines)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(contentTitle)
                .setColor(ContextColors.getColor(context, R.color.primary))
                .setLights(Color.WHITE, 1000, 1000)
                .setContentText(subText)
                .setTicker(contentTitle);
        applyPriority(notification);
        applySoundSettings(context, channel, notification);
        return notification;
    }

    /**
     * Points at a sound bundled in the app package by a fixed numeric resource id; it serves both
     * as the fines channel sound and as the pre-26 builder sound.
     */
    public static Uri getNotificationSoundUri(Context context) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/2131951616");
    }

    public static boolean isAndroid13OrLater(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * Below Android 13 posting needs no runtime permission, so this returns true; from 13 on it
     * depends on whether POST_NOTIFICATIONS has been granted.
     */
    public static boolean hasNotificationPermission(Context context){
        return !isAndroid13OrLater() || ContextColors.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only for local hours 10 through 20, e.g. 09:59 gives false, 20:59 true and 21:00 false;
     * any exception keeps the default false, which makes applySoundSettings post silently.
     */
    public static boolean isDaytime() {
        boolean result = false;
        try {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour >= 10 && hour < 21) result = true;
        } catch (Exception ignored){}
        return result;
    }

    /**
     * Forwards the push to the AppMetrica SDK only once a non-blank device id exists; otherwise
     * the message is dropped. Called on the worker thread started in handleAppMetricaMessage.
     */
    private void processAppMetricaPush(Context context, RemoteMessage message) {
        if (!TextHelper.isBlank(FinesApiRetrofit.obtainDeviceId(getApplicationContext())))
            new AppMetricaMessagingService().processPush(context, message);
    }

    /**
     * Runs on the worker thread started by handleStoryMessage; the push is shown only if loading
     * returned a result and the requested id is among the loaded stories, otherwise it is dropped.
     */
    private void handleStoryPush(StoryHelper storyHelper, int storyId, RemoteMessage message, Map<String, String> data) {
        if (storyHelper.loadStories(this.getApplicationContext()) != null) {
            Story story = storyHelper.findStory(storyId);
            if (story != null) {
                processStory(storyHelper, story, message, storyId, data);
            }
        }
    }

    /**
     * Dispatches a typed push by its code; pushType must be non-null, which onMessageReceived
     * ensures, and codes not listed fall through with no action. With notifications disabled
     * nothing is shown and only the refused type is reported.
     */
    public final void handleTypedPush(boolean notificationsEnabled, Context context, String pushType, Map<String, String> data){
        if(notificationsEnabled){
            String str;
            switch (pushType) {
                // Codes "", "1" and "3" are fines pushes; they need a docType holding the ordinal
                // of a RphApi.DocumentType and a docNumber that matches a saved document.
                case "":
                case "1":
                case "3":
                    Logger.debug(this.logTag, "New fines");
                    String docType = data.get("docType");
                    if(!StringUtils.isEmpty(docType)) {
                        RphApi.DocumentType[] values = RphApi.DocumentType.values();
                        int idx = -1;
                        try {
                            // A non-numeric docType leaves idx at -1, which the range check below
                            // rejects just as it rejects an ordinal past the last DocumentType
                            // value.
                            idx = Integer.parseInt(docType);
                        } catch (Exception ignored) {
                        }
                        int tmp = idx;
                        if (tmp != -1 && tmp >= 0 && tmp <= values.length - 1) {
                            RphApi.DocumentType typ = values[idx];
                            // docType holds the document number from here on; the lookup searches
                            // saved drivers or saved cars depending on the type and yields -1 when
                            // the number isn't saved.
                            docType = data.get("docNumber");
                            idx = typ == RphApi.DocumentType.Driver ?
                                    MyFinesUserData.findDriverIndex(context, docType) :
                                    MyFinesUserData.findCarIndex(context, docType);
                            if (idx == -1) {
                                // Each failure branch reports its own fixed message to
                                // ArticleStorage instead of showing anything.
                                str = "Документ не найден";
                                ArticleStorage.reportErrorPush(str);
                            } else {
                                showFinesNotification(context, idx, docType, typ, pushType, data);
                            }
                        } else {
                            str = "Тип документа";
                            ArticleStorage.reportErrorPush(str);
                        }
                    } else {
                        str = "\u0422\u0438\u043f \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d";
                        ArticleStorage.reportErrorPush(str);
                    }
                    break;
                    case "2":
                        showNewsNotification(data);
                        break;
                    // Codes 0, 7, 8 and 9 all produce the same kind of notification and differ
                    // only in the UnivPush value, which selects the channel and the page opened.
                    case "0":
                        showUniversalNotification(data, UnivPush.Universal);
                        break;
                    case "7":
                        showUniversalNotification(data, UnivPush.Osago);
                        break;
                    case "8":
                        showUniversalNotification(data, UnivPush.InsureList);
                        break;
                    case "9":
                        showUniversalNotification(data, UnivPush.Prolongation);
                        break;
                    // Payment status push; once it is posted the home-screen widgets are
                    // refreshed.
                    case "5":
                        showMainNotification(data);
                        FinesWidget.Companion.updateAllWidgets(context);
                        break;
                    case "6":
                        showPaymentNotification(data);
                        break;
                    // Story push: the id must parse as an int. Passing a null RemoteMessage makes
                    // processStory show a Story-type universal notification built from data, not
                    // hand it to AppMetrica.
                    case "204":
                        str = data.get("id");
                        if (!TextHelper.isBlank(str)) {
                            try {
                                int storyId = Integer.parseInt(str);
                                this.handleStoryMessage(null, storyId, data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
            }
        }else {
            ArticleStorage.reportPushForbidden(pushType);
        }
    }

    /**
     * Shows a prompt to continue a payment; without payment_url nothing happens. The URL and the
     * profit value (empty when missing) go to FinesPay, and a missing message is replaced by a
     * default string.
     */
    public final void showPaymentNotification(Map<String, String> data) {
        String paymentUrl = data.get("payment_url");
        if(!StringUtils.isEmpty(paymentUrl)) {
            Context context = getApplicationContext();

            String subText = data.get("message");
            if(StringUtils.isEmpty(subText))
                subText = getString(R.string.Push_Default_Continue_Pay);

            String message = data.get("profit");
            if(StringUtils.isEmpty(message))
                message = "";

            String channel = "id_payment";
            String name = "Платежи";

            createNotificationChannel(context, channel, name);

            // The notification id and the PendingIntent request code are drawn separately, each
            // from 0 to 999.
            int notificationId = new Random().nextInt(1000);

            Intent resultIntent = FinesPay.Companion.createIntent(context, true, -1, "Пуш на продолжение оплаты", "Пуш на продолжение оплаты", new ArrayList<>(), new ArrayList<>(), "", "", message, paymentUrl, false);
            // A random request code usually gives each push its own PendingIntent, since the
            // system matches PendingIntents by request code and intent but not by extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, new Random().nextInt(1000), resultIntent, BrowserLauncher.pendingIntentFlags());
            NotificationCompat.Builder notification =
                    buildNotification(context, context.getString(R.string.app_name), subText, channel)
                    .setContentIntent(pendingIntent);

            Notification notify = notification.build();
            // Auto-cancel removes the notification once the user taps it.
            notify.flags |= Notification.FLAG_AUTO_CANCEL;
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, notify);
            ArticleStorage.reportPaymentRenewalShown();
        }
    }

    /**
     * Shows a news push that opens url in PushBrowserActivity; without url nothing is shown. Here
     * the message becomes the title and a fixed string the body, the reverse of the payment
     * layout.
     */
    public final void showNewsNotification(Map<String, String> data) {
        String url = data.get("url");
        if(!StringUtils.isEmpty(url)) {
            String subText = data.get("message");

            Context context = getApplicationContext();

            if(StringUtils.isEmpty(subText))
                subText = getString(R.string.Push_Default_Koap_Message);

            String channel = "id_news";
            String name = "Новости";

            createNotificationChannel(context, channel, name);

            int notificationId = new Random().nextInt(1000);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // The declared parent stack of PushBrowserActivity is placed underneath, so Back from
            // the page leads into the app.
            stackBuilder.addParentStack(PushBrowserActivity.class);
            Intent resultIntent = new Intent(getApplicationContext(), PushBrowserActivity.class);
            resultIntent.putExtra("site_url", url);
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(new Random().nextInt(1000), BrowserLauncher.pendingIntentFlags());

            NotificationCompat.Builder notification = buildNotification(context, subText, getString(R.string.Push_Default_Koap_Desc), channel).setContentIntent(resultPendingIntent);

            Notification notify = notification.build();

            notify.flags |= Notification.FLAG_AUTO_CANCEL;

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, notify);
            ArticleStorage.reportKoapChangesPushShown();
        }
    }

    /**
     * Shows a new or overdue fines alert for the saved document at docIdx and also starts a
     * refresh of that document's fines. The content intent opens the matching driver or car fines
     * list with the message id fixed at 1.
     */
    public final void showFinesNotification(Context context, int docIdx, String docNumber, RphApi.DocumentType docType, String type, Map<String, String> data) {
        int notificationId = new Random().nextInt(1000);

        Intent carFinesIntent;
        DocInfoAdv item;
        String name;
        // Both branches read the name of the loaded document; it replaces the raw document
        // reference in the message below.
        if(docType == RphApi.DocumentType.Driver)
        {
            item = MyFinesUserData.loadDriver(context, docIdx);
            carFinesIntent = buildDriverFinesIntent(context, docIdx, notificationId, item, false, 1);
            name = item.getName();
        } else {
            item = MyFinesUserData.loadCar(context, docIdx);
            carFinesIntent = buildCarFinesIntent(context, docIdx, notificationId, item, false, 1);
            name = item.getName();
        }
        // The refresh is posted to the main looper and runs there independently of the
        // notification posted below; with sync available this document's list is synced, otherwise
        // a list found by key and index is polled.
        android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FinesHelper finesHelper = FinesHelper.getInstance(context);
                if (MyApplication.isSyncAvailable()) {
                    finesHelper.syncList(new DocInfoFinesList(item), false);
                } else {
                    int position;
                    if (RphApi.DocumentType.Driver == docType) {
                        position = 1;
                    } else {
                        position = 2;
                    }
                    // The key is "1" for drivers and "2" for cars, e.g. a car at index 3 polls
                    // findList("2", 3).
                    finesHelper.pollAsync(finesHelper.findList(String.valueOf(position), docIdx), false);
                }
            }
        });

        String message = data.get("message");

        if(!StringUtils.isEmpty(message)) {
            // Swaps the document reference for the saved name, e.g. "СТС A123" with docNumber
            // "A123" becomes the car's name; any type other than Car is matched with the "ВУ"
            // prefix.
            message = message.replace((docType == RphApi.DocumentType.Car ? "СТС" : "ВУ") + " " + docNumber, name);
        }else {
            // An empty message is logged with a stack trace and replaced: code "3" gets the
            // overdue-fines text, other codes a text containing the document number.
            Logger.error(logTag, "Пустое поле message", new Exception());
            if (type.equals("3")) {
                message = getString(R.string.PushDefaultOverdueFines);
            } else {
                message = getString(R.string.push_fines_new, docNumber);
            }
        }

        String message2 = getString(R.string.push_text);

        String channelId = "id_fines_new";
        String channel = "Новые штрафы";

        // The only channel created with the bundled sound.
        createNotificationChannel(context, channelId, channel);

        NotificationCompat.Builder notification = buildNotification(context, message, message2, channelId);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Back from the fines list leads through the declared parent of the driver or car screen.
        stackBuilder.addParentStack(docType == RphApi.DocumentType.Driver ? MyFinesDriverListActivity.class : MyFinesCarListActivity2.class);
        stackBuilder.addNextIntent(carFinesIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(new Random().nextInt(1000), BrowserLauncher.pendingIntentFlags());
        notification.setContentIntent(resultPendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification.build());
        ArticleStorage.reportFinesPushShown();
        // Widgets are refreshed so they show the new fines state.
        FinesWidget.Companion.updateAllWidgets(context);
    }

    /**
     * Payment status notification on the payments channel that opens MainActivity at page 2; a
     * missing message gives an empty body.
     */
    public final void showMainNotification(Map<String,String> data) {
        String message = data.get("message");
        if (message == null) {
            message = "";
        }
        Context context = getApplicationContext();

        String channel = "id_payment";
        String name = "Платежи";

        createNotificationChannel(context, channel, name);

        int notificationId = new Random().nextInt(1000);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.putExtra("open_page", 2);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(new Random().nextInt(1000), BrowserLauncher.pendingIntentFlags());

        NotificationCompat.Builder notification = buildNotification(context, context.getString(R.string.app_name), message, channel).setContentIntent(resultPendingIntent);

        Notification notify = notification.build();
        notify.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notify);
        ArticleStorage.reportPaymentStatusShown();
    }

    /**
     * Generic push in which only the channel and the page MainActivity opens vary: the three
     * insurance kinds use the insurance channel, while Universal and Story use the news channel.
     */
    public final void showUniversalNotification(Map<String, String> data, UnivPush type) {
        String message = data.get("message");
        if (message == null) {
            message = "";
        }
        Context context = getApplicationContext();

        String channel;
        String name;
        if(isInsurancePush(type)){
            channel = "id_osago";
            name = "ОСАГО";
        }else {
            channel = "id_news";
            name = "Новости";
        }

        createNotificationChannel(context, channel, name);

        int notificationId = new Random().nextInt(1000);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Pages: Universal 1, Osago 3, InsureList 4, Prolongation 5, Story 24; Story reports
        // nothing here because processStory has already reported it as shown.
        int openPage = 1;
        Intent resultIntent = new Intent(context, MainActivity.class);
        switch (type) {
            case Osago:
                openPage = 3;
                ArticleStorage.reportOsagoPushShown();
                break;
            case InsureList:
                openPage = 4;
                ArticleStorage.reportPolicePushShown();
                break;
            case Prolongation:
                openPage = 5;
                ArticleStorage.reportProlongationPushShown();
                break;
            case Story:
                openPage = 24;
                break;
            default:
                ArticleStorage.reportUniversalPushShown();
                break;
        }
        resultIntent.putExtra("open_page", openPage);
        // No parent stack is added, so MainActivity is the only entry in the stack.
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(new Random().nextInt(1000), BrowserLauncher.pendingIntentFlags());

        NotificationCompat.Builder notification = buildNotification(context, context.getString(R.string.app_name), message, channel).setContentIntent(resultPendingIntent);

        Notification notify = notification.build();
        notify.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notify);
    }

    /**
     * Reports receipt, then shows the story at once if it is cached; if it is not and the story
     * list is due for an update, reloading and showing happen on a new thread; otherwise the push
     * is dropped. remoteMessage is null for typed pushes and data is null for AppMetrica pushes.
     */
    public final void handleStoryMessage(RemoteMessage remoteMessage, int storyId, Map<String, String> data2) {
        ArticleStorage.reportStorisPushReceived(storyId);
        Context applicationContext = this.getApplicationContext();
        StoryHelper storyHelper = StoryHelper.Companion.getInstance(applicationContext);
        Story story = storyHelper.findStory(storyId);
        if (story != null) {
            processStory(storyHelper, story, remoteMessage, storyId, data2);
        } else if (storyHelper.isUpdateDue()) {
            // Stories are reloaded off the main thread before the push is shown
            new Thread(() -> this.handleStoryPush(storyHelper, storyId, remoteMessage, data2)).start();
        }
    }

    /**
     * Records the story as shown and saves it as the last one from a push; an AppMetrica message
     * is then rendered by the SDK, a typed push becomes a Story universal notification, and with
     * both null nothing is posted.
     */
    public final void processStory(StoryHelper storyHelper, Story story, RemoteMessage message, int storyId, Map<String,String> data) {
        ArticleStorage.reportStorisPushShown(storyId);
        storyHelper.saveLastStoryFromPush(story);
        if(message != null) {
            Context applicationContext = this.getApplicationContext();
            new AppMetricaMessagingService().processPush(applicationContext, message);
        } else if (data != null) {
            showUniversalNotification(data, UnivPush.Story);
        }
    }

    /**
     * Entry point for every data message: messages carrying the af-uinstall-tracking key are
     * ignored, and the permission check is done once and passed down to both routes.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if(data.containsKey("af-uinstall-tracking")){
            return;
        }
        Context context = getApplicationContext();

        String from = remoteMessage.getFrom();
        boolean hasPermission = hasNotificationPermission(context);
        // Messages from any other sender are dropped; from this sender, a missing type marks an
        // AppMetrica push.
        if (from != null && from.equals("46611583152")) {
            String type = data.get("type");
            if(type == null) {
                this.handleAppMetricaMessage(remoteMessage, hasPermission, context);
            } else {
                this.handleTypedPush(hasPermission, context, type, data);
            }
        }
    }

    /**
     * Called when Firebase issues a new token: saved push preferences are cleared before a
     * registration job is enqueued, so registration starts from empty state.
     */
    @Override
    public void onNewToken(String s) {
        Logger.info(this.logTag, "Update push tokens");
        Context context = this.getApplicationContext();
        PushPrefsHelper prefsHelper = PushPrefsHelper.Companion.getInstance(context);
        prefsHelper.clear();
        Logger.debug(this.logTag, "Intent RegistrationIntentServiceJob from onTokenRefresh");
        PushRegistrationWorker.Companion.enqueueRegistration(context, false);
    }

    /**
     * True for the three insurance kinds, which get the separate insurance channel in
     * showUniversalNotification.
     */
    public boolean isInsurancePush(UnivPush type) {
        return type == UnivPush.Osago || type == UnivPush.InsureList || type == UnivPush.Prolongation;
    }

    /**
     * Handles pushes without a type: anything not from the AppMetrica SDK is ignored, and without
     * permission only the refusal is reported. Otherwise the JSON in the yamp extra is read, and
     * the host of the URL under d.w decides the route.
     */
    public final void handleAppMetricaMessage(RemoteMessage remoteMessage, boolean hasPermission, Context context) {
        if (AppMetricaMessagingService.isNotificationRelatedToSDK(remoteMessage)) {
            if (!hasPermission) {
                ArticleStorage.reportPushForbidden("appmetrica");
            } else {
                Context applicationContext = this.getApplicationContext();
                String channel = "id_appmetrica_news";
                String name = "Информация";
                createNotificationChannel(applicationContext, channel, name);
                Intent intent = remoteMessage.toIntent();
                // A missing yamp, d or w, or any parse exception, falls back to letting the SDK
                // process the push as it is.
                String strExtra = intent.getStringExtra("yamp");
                if (!TextHelper.isBlank(strExtra)) {
                    try {
                        JsonMap jsonObject = new JsonMap(strExtra);
                        JsonMap dataObject = jsonObject.optJSONObject("d");
                        if (dataObject != null) {
                            String url = dataObject.optString("w", "");
                            if (!TextHelper.isBlank(url)) {
                                Uri uri = Uri.parse(url);
                                String urlScheme = uri.getHost();
                                // Host open_url_shortid is forwarded on a new thread after the
                                // device id check; host story reads the story id from the JSON
                                // string under c; any other host goes straight to the SDK.
                                if ("open_url_shortid".equals(urlScheme)) {
                                    new Thread(() -> this.processAppMetricaPush(context, remoteMessage)).start();
                                } else if ("story".equals(urlScheme)) {
                                    String customData = jsonObject.optString("c");
                                    // A story push without c data or without an id is neither
                                    // shown nor forwarded.
                                    if (!TextHelper.isBlank(customData)) {
                                        JsonMap customDataObject = new JsonMap(customData);
                                        int storyId = customDataObject.optInt("id", -1);
                                        if (storyId != -1) {
                                            this.handleStoryMessage(remoteMessage, storyId, null);
                                        }
                                    }
                                } else {
                                    new AppMetricaMessagingService().processPush(context, remoteMessage);
                                }
                            } else {
                                new AppMetricaMessagingService().processPush(context, remoteMessage);
                            }
                        } else {
                            new AppMetricaMessagingService().processPush(context, remoteMessage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        new AppMetricaMessagingService().processPush(context, remoteMessage);
                    }
                } else {
                    new AppMetricaMessagingService().processPush(context, remoteMessage);
                }
            }
        }
    }

    /**
     * Kinds of universal notification; each maps to a channel through isInsurancePush and to a
     * MainActivity page in showUniversalNotification.
     */
    public enum UnivPush {
        Universal,
        Osago,
        InsureList,
        Prolongation,
        Story
    }
}
