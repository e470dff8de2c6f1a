/*
 * Keeps the fines, OSAGO and landing server addresses in one process-wide object backed by private
 * preferences. Each getter reads its stored value and falls back to a default derived from RphApi
 * when nothing is stored. Each setter stores a trimmed value that later getters see at once.
 * getServerHost normalises the landing value for building full addresses.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.fenromex.utils.rest.RphApi;

/**
 * The server addresses the app talks to. By default all of them come from the one server setting
 * that RphApi reads; the test page can replace each one, and the replacement is kept in the
 * preferences until it is changed again.
 * <p>
 * The fines and OSAGO values are bare hosts ("host" or "host:port") that callers put after
 * "https://"; the landing value is a full address with its scheme.
 */
public final class AppConfig {

    private static final String PREFS = "app_config";
    private static final String KEY_BASE = "base_url";
    private static final String KEY_OSAGO = "osago_base_url";
    private static final String KEY_LANDING = "landing_url";

    /**
     * Marked volatile so the double-checked locking in getInstance never hands out a half-built
     * object.
     */
    private static volatile AppConfig instance;

    private final Context context;
    private final SharedPreferences prefs;

    private AppConfig(Context context) {
        // Keeps the application context so the single instance does not hold on to an activity;
        // the given context is used only if that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static AppConfig getInstance(Context context) {
        AppConfig config = instance;
        if (config == null) {
            synchronized (AppConfig.class) {
                config = instance;
                if (config == null) {
                    config = new AppConfig(context);
                    instance = config;
                }
            }
        }
        return config;
    }

    public static AppConfig getConfig(Context context) {
        return getInstance(context);
    }

    private String defaultHost() {
        // Default for the fines and OSAGO hosts; this pattern has no scheme, unlike the landing
        // default below.
        return RphApi.formatUrl(context, "%s");
    }

    private String defaultServer() {
        return RphApi.formatUrl(context, "https://%s");
    }

    private String read(String key, String fallback) {
        // A missing key and an empty value both mean not set, so the default applies.
        String value = prefs.getString(key, "");
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    private void write(String key, String value) {
        // Null and blank both store an empty string, which read treats as unset: setBaseUrl("  ")
        // makes getBaseUrl return the default again.
        prefs.edit().putString(key, value == null ? "" : value.trim()).apply();
    }

    // Fines server

    public String getBaseUrl() {
        return read(KEY_BASE, defaultHost());
    }

    public void setBaseUrl(String host) {
        write(KEY_BASE, host);
    }

    /**
     * The fines server host, as in "https://" + domain + "/payment/".
     */
    public String getDomain() {
        return getBaseUrl();
    }

    // OSAGO server

    public String getOsagoBaseUrl() {
        return read(KEY_OSAGO, defaultHost());
    }

    public void setOsagoBaseUrl(String host) {
        write(KEY_OSAGO, host);
    }

    public String getOsagoRequest() {
        return getOsagoBaseUrl();
    }

    // Landing server

    public String getLandingUrl() {
        return read(KEY_LANDING, defaultServer());
    }

    public void setLandingUrl(String url) {
        write(KEY_LANDING, url);
    }

    /**
     * The landing server with its scheme and without a trailing slash, e.g. "https://host". An
     * address typed without a scheme gets https.
     */
    public String getServerHost() {
        String url = getLandingUrl();
        if (!url.contains("://")) {
            url = "https://" + url;
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
