/*
 * Runnable that records a result under key in the core reached through
 * MeasurementBinder.getCore(owner). A non-null value is wrapped with its source and timestamp in a
 * CachedResult.
 */
package app.core;

public final class SaveResultRunnable implements Runnable {
    public final MeasurementBinder owner;

    public final String value;

    public final String key;

    public final String source;

    public final long timestamp;

    public SaveResultRunnable(MeasurementBinder owner, String value, String key, String source, long timestamp) {
        this.owner = owner;
        this.value = value;
        this.key = key;
        this.source = source;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        // A null value stores null under key, so source and timestamp are dropped.
        if (value == null) {
            MeasurementBinder.getCore(owner).putResult(key, null);
        } else {
            // CachedResult takes source first, which differs from this class's constructor order
            // of value, key, source.
            CachedResult cachedResult = new CachedResult(source, value, timestamp);
            MeasurementBinder.getCore(owner).putResult(key, cachedResult);
        }
    }
}
