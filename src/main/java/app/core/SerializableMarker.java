/*
 * Marker interface that adds no members beyond those inherited from BaseMarker.
 */
package app.core;

public interface SerializableMarker extends BaseMarker {
}
