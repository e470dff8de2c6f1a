/*
 * Reads each setting fresh from the store on every call, with no caching, so a value stored
 * elsewhere takes effect on the next read. All readers share the private prefs helper and the key
 * constants, which are package-visible so code in app.core can write under the same names. The
 * class has only static members and a private constructor.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.SimpleTimeZone;

/**
 * Map and payment page settings kept in the app's default preferences: which map the fine details
 * show, how the map bounds are ordered, the time zone of the fines API, and the addresses and
 * script of the SBP payment pages. Every setting has a default that applies while nothing has
 * stored it, so the screens work with an empty store: Google maps, no SBP handling, no pay error.
 */
public final class MapsProvider {

    static final String KEY_YANDEX_MAP = "use_yandex_map";
    static final String KEY_INVERT_MAP = "invert_map";
    static final String KEY_API_TIME_ZONE_OFFSET = "rph_api_time_zone_offset";
    static final String KEY_PAY_ERROR_URL = "pay_error_url";
    static final String KEY_SBP_BACK_URL = "sbp_back_url";
    static final String KEY_SBP_BUTTON_CLICK_URL = "sbp_button_click_url";
    static final String KEY_SBP_PAGE_JS = "sbp_page_js";

    private MapsProvider() {
    }

    /**
     * Every reader goes through this one helper, so all settings live in the store that
     * PreferencesProvider returns.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferencesProvider.getPreferences(context);
    }

    /**
     * True when the fine details and the about screen use the Yandex map instead of Google's.
     */
    public static boolean isYandexMap(Context context) {
        return prefs(context).getBoolean(KEY_YANDEX_MAP, false);
    }

    /**
     * True (the default) when the map bounds from the server come latitude first and must be
     * swapped before use.
     */
    public static boolean isInvertMap(Context context) {
        // Unlike the other flag this one defaults to true, so an empty store swaps the bounds.
        return prefs(context).getBoolean(KEY_INVERT_MAP, true);
    }

    /**
     * The time zone in which the fines API gives its times, from the stored offset in minutes east
     * of UTC (e.g. 180 for Moscow); null while no offset is stored, so the device zone applies.
     */
    public static SimpleTimeZone getRphApiTimeZone(Context context) {
        SharedPreferences prefs = prefs(context);
        // contains is checked first because the getInt fallback of 0 would otherwise turn a
        // missing offset into UTC.
        if (!prefs.contains(KEY_API_TIME_ZONE_OFFSET)) {
            return null;
        }
        int minutes = prefs.getInt(KEY_API_TIME_ZONE_OFFSET, 0);
        // SimpleTimeZone takes milliseconds: 180 minutes becomes 180 * 60 * 1000 = 10,800,000 ms.
        // The zone has no daylight saving rules.
        return new SimpleTimeZone(minutes * 60 * 1000, "RphApi");
    }

    /**
     * When not empty, the payment page is known to fail and is not loaded; "" otherwise.
     */
    public static String getPayErrorUrl(Context context) {
        return prefs(context).getString(KEY_PAY_ERROR_URL, "");
    }

    /**
     * The SBP page the payment history is stepped back to before a bank app opens; "" for none.
     */
    public static String getSBPBackUrl(Context context) {
        return prefs(context).getString(KEY_SBP_BACK_URL, "");
    }

    /**
     * The address prefix of the page with the SBP button; "" for none.
     */
    public static String getSBPButtonClickUrl(Context context) {
        return prefs(context).getString(KEY_SBP_BUTTON_CLICK_URL, "");
    }

    /**
     * The script run on the SBP button page; "" for none.
     */
    public static String getSBPPageJs(Context context) {
        return prefs(context).getString(KEY_SBP_PAGE_JS, "");
    }
}
