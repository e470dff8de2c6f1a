/*
 * Static helpers that fill a JsonParams body and derive its request key through RphApi.signMap.
 */
package app;

import org.fenromex.utils.rest.RphApi;

/**
 * Fields and signature of the JSON requests to the profile server.
 */
public final class RequestHelper {

    private RequestHelper() {
    }

    /**
     * Adds the device's short id to the body.
     */
    public static void addShortId(JsonParams json, String shortId) {
        // Must run before getKey, or the short id is left out of the key.
        json.put("short_id", shortId);
    }

    /**
     * The request key: the signature of the body's values in the order they were put, so every
     * field must be in the body before this is called.
     */
    public static String getKey(JsonParams json) {
        return RphApi.signMap(json);
    }
}
