/*
 * Provides one static hook that takes a data source and a skip count.
 */
package app.core;

public abstract class DataSourceUtil {
    // Intentionally does nothing.
    public static void skipBytes(com.google.android.exoplayer2.upstream.c dataSource, long bytesToSkip) {
    }
}
