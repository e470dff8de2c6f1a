/*
 * Caches Play services availability results per minimum APK version in a SparseIntArray, with -1
 * marking an absent entry. resolveValue answers from the cache or from GoogleApiAvailabilityLight
 * and stores the answer. clearCache makes later calls query again.
 */
package app.core;

import android.content.Context;
import android.util.SparseIntArray;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Preconditions;

public final class ValueCache {
    public final SparseIntArray cache = new SparseIntArray();
    public GoogleApiAvailabilityLight resolver;

    public ValueCache(GoogleApiAvailabilityLight value) {
        Preconditions.checkNotNull(value);
        resolver = value;
    }

    public final int getCachedValue(Context context, int n) {
        return cache.get(n, -1);
    }

    public final void clearCache() {
        cache.clear();
    }

    public final int resolveValue(Context context, Api.Client feature) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(feature);
        // Features that need no Play services get 0 without touching the cache.
        if (!feature.requiresGooglePlayServices()) {
            return 0;
        }
        int j = feature.getMinApkVersion();
        int cached = getCachedValue(context, j);
        if (cached == -1) {
            // A cached zero result for a higher version also covers this one.
            int result = 0;
            int i = 0;
            while (true) {
                if (i >= this.cache.size()) {
                    result = -1;
                    break;
                }
                int keyAt = this.cache.keyAt(i);
                // Example: with 12000→0 cached, a request for 11000 stops here and yields 0
                // without asking the resolver. A request for 13000 scans past that entry and calls
                // the resolver.
                if (keyAt > j && this.cache.get(keyAt) == 0) {
                    break;
                }
                i++;
            }

            if (result == -1) {
                cached = resolver.isGooglePlayServicesAvailable(context, j);
            } else {
                cached = result;
            }
            // The result is stored under the requested version however it was found, so the next
            // request for that version is a direct hit.
            cache.put(j, cached);
            return cached;
        } else {
            return cached;
        }
    }
}
