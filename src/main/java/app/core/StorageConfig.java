/*
 * Factory for storage settings that returns a StorageConfigImpl holding the context, the primary
 * and fallback stores, and a name.
 */
package app.core;

import android.content.Context;

public abstract class StorageConfig {
    public static StorageConfig create(Context context, StoreProvider primaryStore, StoreProvider fallbackStore, String name) {
        return new StorageConfigImpl(context, primaryStore, fallbackStore, name);
    }

    public abstract Context getContext();
    public abstract StoreProvider getFallbackStore();
    public abstract String getName();
    public abstract StoreProvider getPrimaryStore();
}
