/*
 * Collects timed items into a batch bounded by one clock hour, a total-size cap and a count cap,
 * with both caps read from RemoteConfig on every add. tryAdd lazily creates the item and timestamp
 * lists, appends to both together so index i in each refers to the same add, and keeps totalSize
 * as the running sum of accepted sizes.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public final class BatchLimiter {
    public final ItemSettings settings;
    public ItemHeader header;
    public List items;
    public List timestamps;
    public long totalSize;

    public BatchLimiter(ItemSettings settings, BatchParams params) {
        this.settings = settings;
    }

    /**
     * Whole hours since the epoch by integer division: 7,200,000 ms gives 7,200 s, 120 min, 2 h.
     */
    public static final long hoursOf(TimedItem item) {
        return (item.getTimestampMillis() / 1000) / 60 / 60;
    }

    // Adds the item if it falls into the same hour as the batch and stays within the configured limits
    public final boolean tryAdd(long timestamp, TimedItem item) {
        Checks.checkNotNull(item);
        if (items == null) {
            items = new ArrayList();
        }
        if (timestamps == null) {
            timestamps = new ArrayList();
        }

        boolean firstItem = items.isEmpty();
        if (!firstItem) {
            long firstHour = hoursOf((TimedItem) items.get(0));
            if (firstHour != hoursOf(item)) {
                return false;
            }
        }

        long newTotalSize = totalSize + item.getSize();
        ItemSettings itemSettings = settings;
        itemSettings.ensureInitialized();
        long maxDataSize = Math.max(0, ((Integer)RemoteConfig.MAX_BATCH_SIZE.get(null)).intValue());

        // The total must stay strictly below the size cap; a rejected item leaves totalSize and
        // both lists unchanged.
        if (newTotalSize >= maxDataSize) {
            return false;
        }

        totalSize = newTotalSize;
        items.add(item);
        timestamps.add(timestamp);

        List itemsList = items;
        int currentCount = itemsList.size();
        itemSettings = settings;
        itemSettings.ensureInitialized();
        long maxCount = Math.max(1, ((Integer)RemoteConfig.MAX_BATCH_COUNT.get(null)).intValue());

        // A false here means the item was added but the count cap is now reached.
        return currentCount < maxCount;
    }
}
