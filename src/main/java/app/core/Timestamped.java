/*
 * Comparable item that exposes a long timestamp.
 */
package app.core;

public interface Timestamped extends Comparable {
    long getTimestamp();
}
