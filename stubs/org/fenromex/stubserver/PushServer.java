// A stand-in for the push registration of the app's fines server (the real one can't be had here):
// it keeps each device's push token and answers the token and documents subscriptions as that
// server would. Answered through FinesServer (subscribe-push.php, subscribe-docs.php under /api/).
package org.fenromex.stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * subscribe-push.php takes a device's push token ("device_id", "token", "enabled" 1 or 0) and
 * answers "state" 1 when the token is kept, 0 when it was dropped ("enabled" 0); subscribe-docs.php
 * subscribes a device with a kept token to its documents' pushes, and answers error 510 (register
 * again) for a device without one. Both forms are signed over all values sent before "key".
 */
public final class PushServer {

    /** The devices (device_id) and the push token each registered last. */
    private static final Map<String, String> TOKENS = new LinkedHashMap<>();

    private PushServer() {
    }

    /** The push token that the device registered last, null for none. */
    public static synchronized String tokenOf(String deviceId) {
        return TOKENS.get(deviceId);
    }

    static synchronized String subscribePush(LinkedHashMap<String, String> params) {
        if (!FinesServer.signed(params)) {
            return FinesServer.error(3, "Неверная подпись запроса");
        }
        String deviceId = params.getOrDefault("device_id", "");
        String token = params.getOrDefault("token", "");
        if (deviceId.isEmpty() || token.isEmpty()) {
            return FinesServer.error(2, "Не указано устройство или токен");
        }
        if ("1".equals(params.get("enabled"))) {
            TOKENS.put(deviceId, token);
            return "{\"status\":\"ok\",\"state\":1}";
        }
        TOKENS.remove(deviceId);
        return "{\"status\":\"ok\",\"state\":0}";
    }

    static synchronized String subscribeDocs(LinkedHashMap<String, String> params) {
        if (!FinesServer.signed(params)) {
            return FinesServer.error(3, "Неверная подпись запроса");
        }
        if (!TOKENS.containsKey(params.getOrDefault("device_id", ""))) {
            return FinesServer.error(510, "Устройство не зарегистрировано");
        }
        // This stub records no subscription: a signed request for a device with a kept push token
        // only gets ok, and nothing changes for later requests. The server it stands in for
        // subscribes the device to its documents' pushes.
        return "{\"status\":\"ok\"}";
    }
}
