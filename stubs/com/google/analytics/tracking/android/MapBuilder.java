// A stand-in for Google Analytics v3's MapBuilder (its jar is served by no registry): it builds the hit's
// parameters as a map; nothing is sent with them.
package com.google.analytics.tracking.android;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> map = new HashMap<>();

    public static MapBuilder createAppView() {
        return new MapBuilder().set("&t", "appview");
    }

    public MapBuilder set(String key, String value) {
        map.put(key, value);
        return this;
    }

    public MapBuilder setAll(Map<String, String> params) {
        if (params != null) map.putAll(params);
        return this;
    }

    /** Takes the utm_* campaign parameters of the address. */
    public MapBuilder setCampaignParamsFromUrl(String url) {
        // Only three parameters are read here, null when absent; the library also reads utm_term,
        // utm_content and click ids.
        Uri uri = Uri.parse(url);
        set("&cs", uri.getQueryParameter("utm_source"));
        set("&cm", uri.getQueryParameter("utm_medium"));
        set("&cn", uri.getQueryParameter("utm_campaign"));
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(map);
    }
}
