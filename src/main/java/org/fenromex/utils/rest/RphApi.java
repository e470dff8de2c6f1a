/*
 * Builds every fines-server URL from one base, read when the class loads, and posts signed form
 * requests. Each request method starts from baseParams (request id, application, version) and adds
 * its own fields in a fixed order. It then hands the map to post, which appends the SHA-256 "key"
 * over all values in insertion order before HttpHelper.httpPost sends it. The short device id
 * comes from FinesApiRetrofit and may cost a blocking network call, so the request methods run off
 * the main thread. The many same-result methods (getRandom, sign, calculateKey, buildUrl and
 * others) all forward to one implementation.
 */
package org.fenromex.utils.rest;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.fenromex.R;

/**
 * Addresses and requests of the fines server.
 * <p>
 * The server address is one setting: the Java system property {@code fines.api.base}, read once
 * when the class loads, e.g. {@code -Dfines.api.base=http://127.0.0.1:8080} for a stand-in
 * server. A bare host ("127.0.0.1:8080") means https. Without the property the production
 * address {@code https://fines-portal.example} is used. URL templates name the host as
 * {@code "https://%s/..."}; the scheme and the host of such a template both come from the
 * setting, so "https://%s/payment/fail" becomes "http://127.0.0.1:8080/payment/fail" with the
 * example above. A template without "%s" is returned as it is.
 * <p>
 * Requests are form POSTs to {@code <base>/api/<endpoint>}. Each carries a request id "r", the
 * application name and version, and a signature "key" over the values sent before it (see
 * {@link #signParams}). The answer is the server's JSON text, with "status" "ok" on success.
 */
public abstract class RphApi {

    /**
     * Kind of a saved document. The ordinal is what pushes ("docType") and parcels carry: 0 is a
     * vehicle registration certificate (СТС), 1 a driver licence (ВУ).
     */
    public enum DocumentType {
        /**
         * The ordinal is the value on the wire, so reordering or inserting constants changes what
         * stored pushes and parcels mean.
         */
        Car,
        Driver
    }

    /** Name of the setting that holds the server address. */
    private static final String BASE_PROPERTY = "fines.api.base";

    /** Application name sent with every request and signed with the saved-cards page. */
    private static final String APPLICATION = "android-penalty";

    /**
     * Used when the property is absent or blank.
     */
    private static final String PRODUCTION_BASE = "https://fines-portal.example";

    /** Scheme and host (with port) of the server, without a trailing slash. */
    private static final String BASE = readBase();

    // Endpoints under <base>/api/
    private static final String API_TEMPLATE = "https://%s/api/";
    /**
     * Each endpoint is appended to apiUrl's "<base>/api/"; FINES_BY_CAR gives
     * "<base>/api/get-fines.php".
     */
    private static final String FINES_BY_CAR = "get-fines.php";
    private static final String FINES_BY_DRIVER = "get-driver-fines.php";
    private static final String TAXES_BY_INN = "get-taxes.php";
    private static final String SUBSCRIBE_DOCS = "subscribe-docs.php";
    private static final String SUBSCRIBE_PUSH = "subscribe-push.php";
    private static final String AUTO_SERVICES = "get-services.php";

    private static String readBase() {
        String base = System.getProperty(BASE_PROPERTY);
        // Blank counts as absent, so a property of only spaces falls back to the production base.
        if (base == null || base.trim().isEmpty()) {
            return PRODUCTION_BASE;
        }
        base = base.trim();
        // A scheme given explicitly, http included, is kept; only a bare host gets https.
        if (!base.contains("://")) {
            base = "https://" + base;
        }
        // A loop rather than one cut, so several trailing slashes all go; the templates add their
        // own "/".
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    private static String host() {
        return BASE.substring(BASE.indexOf("://") + 3);
    }

    // URLs

    /**
     * Fills the host of a template such as "https://%s/page/agreement/" from the setting.
     */
    public static String formatUrl(Context context, String template) {
        if (template == null) {
            return null;
        }
        if (template.startsWith("https://%s")) {
            return BASE + template.substring("https://%s".length());
        }
        if (template.startsWith("http://%s")) {
            return BASE + template.substring("http://%s".length());
        }
        if (template.contains("%s")) {
            return template.replace("%s", host());
        }
        return template;
    }

    public static String formatBaseUrl(Context context, String template) {
        return formatUrl(context, template);
    }

    public static String buildUrl(Context context, String template) {
        return formatUrl(context, template);
    }

    /**
     * Pages of the fines site (payment, its result pages), same host as the API.
     */
    public static String getDomainFines(Context context, String template) {
        return formatUrl(context, template);
    }

    private static String apiUrl(Context context, String endpoint) {
        // API_TEMPLATE ends in "/", so the endpoint is appended with no separator of its own.
        return formatUrl(context, API_TEMPLATE) + endpoint;
    }

    /**
     * List of the auto services for this device, or "" while the device has no short id.
     */
    public static String getAutoServicesUrl(Context context) {
        String shortId = getShortDeviceId(context);
        if (isEmpty(shortId)) {
            return "";
        }
        // Uri.encode escapes reserved characters of the id before it goes into the query string.
        return apiUrl(context, AUTO_SERVICES) + "?short_id=" + Uri.encode(shortId);
    }

    // Signing

    public static String getAppId() {
        return APPLICATION;
    }

    /**
     * A new random request id: 32 hex digits.
     */
    public static String generateRequestId() {
        // The UUID's 36-character form has four hyphens; removing them leaves 32 hex digits.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getRandom() {
        return generateRequestId();
    }

    public static String getRandomValue() {
        return generateRequestId();
    }

    /**
     * The signature of values in the given order: lowercase hex SHA-256 of the values joined by
     * "|", a null value counting as "". ["r1", "android-penalty", "7.0"] signs the text
     * "r1|android-penalty|7.0". The server computes the same over the values it receives.
     */
    public static String signParams(List<String> values) {
        // A null list and an empty list both sign the same empty text.
        StringBuilder text = new StringBuilder();
        if (values != null) {
            for (int i = 0; i < values.size(); i++) {
                // The separator goes only between values, never before the first or after the
                // last: ["a", "b"] gives "a|b".
                if (i > 0) {
                    text.append('|');
                }
                String value = values.get(i);
                text.append(value == null ? "" : value);
            }
        }
        return sha256Hex(text.toString());
    }

    public static String getSignature(List<String> values) {
        return signParams(values);
    }

    public static String sign(List<String> values) {
        return signParams(values);
    }

    /**
     * Signs the map's values in its iteration order (insertion order for a LinkedHashMap).
     */
    public static String signMap(Map<String, String> values) {
        // Only the values are signed, copied in the map's iteration order; the keys take no part.
        return signParams(values == null ? null : new ArrayList<>(values.values()));
    }

    public static String calculateKey(Map<String, String> values) {
        return signMap(values);
    }

    private static String sha256Hex(String text) {
        try {
            // Hashing the UTF-8 bytes makes Cyrillic values, such as a registration series, give
            // the same key whatever the device's default charset.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two lowercase digits, high nibble first. The masks drop sign
                // extension, so byte -1 (0xFF) gives "ff" and not a negative digit.
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this only turns the checked exception
            // into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    // Device ids

    /**
     * The device's short id: the stored one, else one obtained from the server (a blocking call,
     * so not on the main thread) and stored. "" when none could be had.
     */
    public static String getShortDeviceId(Context context) {
        String shortId = FinesApiRetrofit.obtainDeviceId(context);
        // Null from FinesApiRetrofit becomes "", so callers only need to test for emptiness.
        return shortId == null ? "" : shortId;
    }

    public static String requestShortId(Context context) {
        return getShortDeviceId(context);
    }

    /**
     * As getShortDeviceId, but a missing id is an error (server_unavailable).
     */
    public static String getShortIdOrMakeException(Context context) throws HttpHelper.RequestException {
        String shortId = getShortDeviceId(context);
        if (isEmpty(shortId)) {
            // The exception carries the string resource id of the message, the same exception type
            // that the posts declare.
            throw new HttpHelper.RequestException(R.string.server_unavailable);
        }
        return shortId;
    }

    public static String loadDeviceId(Context context) throws HttpHelper.RequestException {
        return getShortIdOrMakeException(context);
    }

    /**
     * Registers a device that has no short id yet and returns the id the server gave it.
     */
    public static String registerDevice(Context context) throws HttpHelper.RequestException {
        return getShortIdOrMakeException(context);
    }

    /**
     * A new client id for the OSAGO subscriptions; the caller registers it with the server.
     */
    public static String getNewClientId(Context context) {
        // The full UUID with hyphens (36 characters), unlike the 32 hex digits of
        // generateRequestId.
        return UUID.randomUUID().toString();
    }

    // Requests

    /**
     * Fines of a vehicle by its registration certificate. paid asks for the paid fines, tollRoads
     * for the toll road charges; index is the document's place in the saved list and asyncId the
     * id of a check the server asked to repeat (-1 for none).
     */
    public static String requestFines(Context context, String stsNumber, String carId, String regionId,
                                      boolean paid, int index, int asyncId, boolean tollRoads)
            throws HttpHelper.RequestException {
        // The put order is the signing order, and the server hashes the values in the order it
        // receives them, so moving a put changes the key.
        LinkedHashMap<String, String> params = baseParams(context);
        // A missing id is sent as "" and does not stop the request, unlike
        // getShortIdOrMakeException.
        params.put("short_id", getShortDeviceId(context));
        params.put("sts", stsNumber);
        params.put("car_id", carId);
        params.put("region_id", regionId);
        params.put("paid", flag(paid));
        params.put("roads", flag(tollRoads));
        params.put("index", String.valueOf(index));
        // Sent as the caller gives it, so -1 goes out literally when no repeated check is pending.
        params.put("async_id", String.valueOf(asyncId));
        return post(context, FINES_BY_CAR, params);
    }

    /**
     * Fines of a driver licence.
     */
    public static String requestFinesByNumber(Context context, String licenseNumber, boolean paid, int asyncId)
            throws HttpHelper.RequestException {
        LinkedHashMap<String, String> params = baseParams(context);
        params.put("short_id", getShortDeviceId(context));
        params.put("license", licenseNumber);
        params.put("paid", flag(paid));
        params.put("async_id", String.valueOf(asyncId));
        return post(context, FINES_BY_DRIVER, params);
    }

    /**
     * Tax debts of a taxpayer by INN; the answer has the form of a fines list ("count", "fines").
     * asyncId is the id of a check the server asked to repeat (-1 for none).
     */
    public static String requestTaxes(Context context, String inn, int asyncId)
            throws HttpHelper.RequestException {
        LinkedHashMap<String, String> params = baseParams(context);
        params.put("short_id", getShortDeviceId(context));
        params.put("inn", inn);
        params.put("async_id", String.valueOf(asyncId));
        return post(context, TAXES_BY_INN, params);
    }

    /**
     * Subscribes the device to the fines pushes of every document it has checked.
     */
    public static String subscribeDocs(Context context, String deviceId) throws HttpHelper.RequestException {
        LinkedHashMap<String, String> params = baseParams(context);
        // device_id here is the caller's value, not the short id that the fines requests look up
        // themselves.
        params.put("device_id", deviceId);
        return post(context, SUBSCRIBE_DOCS, params);
    }

    /**
     * Sends the device's push token. The answer carries "state" 1 when the token was taken.
     */
    public static String subscribePush(Context context, String deviceId, String token, boolean enabled,
                                       Object appInfo) throws HttpHelper.RequestException {
        LinkedHashMap<String, String> params = baseParams(context);
        params.put("device_id", deviceId);
        params.put("token", token);
        params.put("enabled", flag(enabled));
        // Any object goes out as its toString() text, and null as "".
        params.put("app_info", appInfo == null ? "" : String.valueOf(appInfo));
        return post(context, SUBSCRIBE_PUSH, params);
    }

    private static LinkedHashMap<String, String> baseParams(Context context) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // A fresh id per request, first in the signed text, so two otherwise identical requests
        // carry different keys.
        params.put("r", generateRequestId());
        params.put("application", APPLICATION);
        params.put("app_version", appVersion(context));
        return params;
    }

    /**
     * Adds the signature of all values as "key" (last) and posts the form.
     */
    private static String post(Context context, String endpoint, LinkedHashMap<String, String> params)
            throws HttpHelper.RequestException {
        // signMap reads the map before "key" is put, so the key is not part of its own input. This
        // call also changes the caller's map.
        params.put("key", signMap(params));
        return HttpHelper.httpPost(context, apiUrl(context, endpoint), params);
    }

    private static String appVersion(Context context) {
        try {
            // A failed package lookup, or a null versionName, sends app_version as "" and still
            // signs it, and the request is not failed.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    private static String flag(boolean value) {
        return value ? "1" : "0";
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
