/*
 * Keeps the push token registered with the server and the device's document subscriptions current,
 * with PushPrefsHelper holding the state between calls. startUpdateToken runs updateToken on a new
 * thread. A successful registration saves the token, marks it actual and calls enablePush, which
 * flags documents as needing a subscription and starts resubscribeAll on another thread.
 * resubscribeAll first checks that a token is stored, and falls back to startRegistrationJob when
 * it is not; error code 510 from a resubscription also restarts registration. The two lock objects
 * serialize token updates and resubscriptions separately, so one of each may run at the same time.
 */
package org.fenromex.utils.push;

import android.content.Context;

import app.core.AppInfo;
import app.core.ImageUtils;
import app.core.DeviceInfo;
import app.core.JsonMap;
import app.core.Logger;
import app.core.StringUtils;

import org.json.JSONException;
import org.fenromex.utils.helper.PushPrefsHelper;
import org.fenromex.utils.rest.HttpHelper;
import org.fenromex.utils.rest.RphApi;

public abstract class PushManager {

    /**
     * Held by updateToken for its whole run, so concurrent token updates are compared and sent one
     * at a time.
     */
    public static final Object tokenLock = new Object();

    /**
     * Held by resubscribeAll so only one document resubscription runs at a time; being separate
     * from tokenLock, a resubscription may overlap a token update.
     */
    public static final Object resubscribeLock = new Object();

    /**
     * Перезапускает регистрацию, если сервер вернул код ошибки 510
     */
    public static void checkErrorCode(JsonMap json,Context context) {
        // Any other code leaves things as they are; the caller has already logged the error.
        if (json.optInt("error_code") == 510) {
            Logger.debug("PushManager", "Intent RegistrationIntentServiceJob from checkErrorCode");
            startRegistrationJob(context);
        }
    }

    /**
     * Returns true when no token is stored and a registration job was requested instead, so
     * callers should stop; false means a token exists and the caller can go on.
     */
    public static boolean checkRphToken(Context context) {
        PushPrefsHelper pushPrefsHelper = PushPrefsHelper.Companion.getInstance(context);

        if (StringUtils.isEmpty(pushPrefsHelper.getToken())) {
            Logger.debug("PushManager", "Intent RegistrationIntentServiceJob from checkRphToken");
            startRegistrationJob(context);
            return true;
        }
        return false;
    }

    public static void startRegistrationJob(Context context) {
        PushPrefsHelper pushPrefsHelper = PushPrefsHelper.Companion.getInstance(context);
        // The stored push prefs are cleared before the retry check, so canRetry sees the cleared
        // state, and they stay cleared even when no job is enqueued.
        pushPrefsHelper.clear();
        if (pushPrefsHelper.canRetry()) {
            PushRegistrationWorker.Companion.enqueueRegistration(context, false);
        }
    }

    public static void resubscribeAll(Context context) {
        synchronized (resubscribeLock) {
            // Without a stored token, subscribing documents has no effect; registration is
            // restarted and this run ends.
            if (checkRphToken(context)) {
                return;
            }

            String deviceId = DeviceInfo.getAndroidId(context);

            // When no Android ID is available the server-side device id is used instead, and an
            // empty one ends the run with nothing sent.
            if ("NoAndroidId".equals(deviceId)) {
                deviceId = ImageUtils.getDeviceIdServer(context);
                if (deviceId.equals("")){
                    return;
                }
            }

            try {
                String result = RphApi.subscribeDocs(context, deviceId);
                JsonMap jsonMap = new JsonMap(result);
                // Only an ok status clears the need-to-subscribe flag and records 4991 as the
                // subscribed version; on any failure the flag stays as enablePush set it.
                if ("ok".equals(jsonMap.getString("status"))) {
                    PushPrefsHelper prefHelper =
                            PushPrefsHelper.Companion.getInstance(context);
                    //актуальность
                    prefHelper.setNeedSubscribeDocs(false);
                    //установка версии
                    prefHelper.setLastSubscribePushVersion(4991);
                } else {
                    Logger.error("PushManager",
                            "При переподписке всех документов возвращена ошибка: " +
                                    jsonMap.getString("error_text"), new Exception());

                    // A 510 code here triggers a fresh registration job, which clears the stored
                    // push prefs first.
                    checkErrorCode(jsonMap,context);
                }
            } catch (HttpHelper.RequestException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                Logger.error("PushManager", "При переподписке всех документов битый JSON в ответе", e);
            }
        }
    }

    public static void updateToken(Context context, String token) {

        synchronized (tokenLock) {

            PushPrefsHelper pushPrefsHelper = PushPrefsHelper.Companion.getInstance(context);

            //Если токен такой же как сохраненный,
            // то сразу выходим

            String savedToken = pushPrefsHelper.getToken();
            if (!StringUtils.isEmpty(savedToken) && savedToken.equals(token)) {
                return;
            }

            //Убираем признак актуальности
            pushPrefsHelper.setActualToken(false);

            String deviceId = DeviceInfo.getAndroidId(context);

            // Same fallback as in resubscribeAll; returning here leaves the token unsaved and
            // marked not actual.
            if ("NoAndroidId".equals(deviceId)) {
                deviceId = ImageUtils.getDeviceIdServer(context);
                if (deviceId.equals("")){
                    return;
                }
            }

            try {
                // The network call runs while tokenLock is held, so a second updateToken waits
                // until this response has been handled.
                String result = RphApi.subscribePush(
                        context, deviceId, token, true, AppInfo.getAppInfo(context));
                try {
                    JsonMap jsonMap = new JsonMap(result);
                    if ("ok".equals(jsonMap.getString("status"))) {
                        // Both status ok and state 1 are needed before the token is saved; any
                        // other outcome only logs, so the previously saved token stays and is
                        // marked not actual.
                        if (jsonMap.getInt("state") == 1) {
                            //Устанавливаем признак актуальности
                            pushPrefsHelper.setActualToken(true);
                            //сохраняем токен в префсы
                            pushPrefsHelper.setToken(token);
                            //После регистрации токена нужно вызывать переподписку на все пуши
                            enablePush(context);
                        } else {
                            String errMes = "При регистрации токена состояние что не подписалось";
                            Logger.error("PushManager", errMes, new Exception(errMes));
                        }
                    } else {
                        String errMes = "При регистрации токена произошла ошибка: " +
                                jsonMap.getString("error_text");
                        Logger.error("PushManager", errMes, new Exception(errMes));
                    }
                } catch (JSONException e) {
                    Logger.error("PushManager", "При регистрации токена битый JSON в ответе", e);
                }
            } catch (HttpHelper.RequestException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Настраивает подписку на push
     */
    public static void enablePush(Context context) {
        //Ставим признак, что необходимо выполнить подписку на документы
        PushPrefsHelper pushPrefsHelper = PushPrefsHelper.Companion.getInstance(context);
        // Set before the thread starts, so the flag stays raised if the resubscription later fails
        // or returns early.
        pushPrefsHelper.setNeedSubscribeDocs(true);
        //асинхронно запускаем подписку на документы
        resubscribeAsync(context);
    }

    public static void resubscribeAsync(final Context context) {
        // Each call starts a new thread; concurrent runs queue on resubscribeLock rather than
        // being merged.
        new Thread(() -> resubscribeAll(context)).start();
    }

    public static void startUpdateToken(final Context context, final String token){
        new StringBuilder().append("startUpdateToken=").append(token);
        // Returns at once; the registration and any resubscription that follows happen on
        // background threads.
        new Thread(() -> PushManager.updateToken(context, token)).start();
    }

}
