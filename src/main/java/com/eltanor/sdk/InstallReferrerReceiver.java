/*
 * Captures the install referrer broadcast and stores its parameters in a private preferences file
 * that `a` reads back as a map. A referrer with no '=' is first URL-decoded, then split by
 * ReferrerParser into key/value pairs. The pairs replace whatever was stored before, and
 * EltanorSDK.a is called only after the write has been committed.
 */
package com.eltanor.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import common.ReferrerParser;

public final class InstallReferrerReceiver extends BroadcastReceiver {

    /**
     * Returns every stored referrer entry from the same preferences file that onReceive writes;
     * the map is empty before any referrer has arrived.
     */
    static Map a(final Context context) {
        return (HashMap) context.getSharedPreferences("pSBv5PukhoJz4TVu9Ga7", 0).getAll();
    }
    
	@Override
    public final void onReceive(Context context, Intent intent) {
        try {
            // Touch the extras so that a malformed bundle fails here.
            Bundle extras = intent.getExtras();
            if (extras != null) {
                extras.containsKey(null);
            }
        } catch (Exception e) {
            return;
        }

        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            String referrer = intent.getStringExtra("referrer");
            if (referrer == null || referrer.length() == 0) {
                return;
            }
            // A referrer with no '=' is taken to be URL-encoded as a whole, so "utm_source%3Dx"
            // becomes "utm_source=x"; if decoding fails, the raw string is parsed as is.
            if (!referrer.contains("=")) {
                try {
                    referrer = URLDecoder.decode(referrer, "UTF-8");
                } catch (UnsupportedEncodingException ignore1) {
                } catch (Exception ignore2) {
                }
            }
            Map parameters = ReferrerParser.parse(referrer);
            SharedPreferences.Editor editor = context.getSharedPreferences("pSBv5PukhoJz4TVu9Ga7", 0).edit();
            // Clearing first drops keys left by an earlier referrer, so the file holds only the
            // latest set; entries with null values are skipped.
            editor.clear();
            for (Object key1 : parameters.keySet()) {
                String key = (String) key1;
                String value = (String) parameters.get(key);
                if (value != null) {
                    editor.putString(key, value);
                }
            }
            // commit writes synchronously, so the SDK call below already sees the new values; any
            // exception from that call is swallowed.
            editor.commit();
            try {
                EltanorSDK.a(context);
            } catch (Exception ignore) {

            }
        }
    }
}
