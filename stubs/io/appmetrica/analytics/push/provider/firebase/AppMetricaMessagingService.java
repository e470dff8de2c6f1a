// A stand-in for AppMetrica Push's Firebase messaging service (the push SDK is not served by the
// registry): it recognises no message as its own and shows nothing.
package io.appmetrica.analytics.push.provider.firebase;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class AppMetricaMessagingService extends FirebaseMessagingService {

    public static boolean isNotificationRelatedToSDK(RemoteMessage message) {
        return false;
    }

    public void processPush(Context context, RemoteMessage message) {
    }
}
