/*
 * Calls func.item with defaults applied. Mask bit 1 clears item and bit 2 clears parent, so mask 3
 * passes null for both. A non-null marker throws instead of calling.
 */
package app.core;

public abstract class DefaultArgsBridge {
    public static void callWithDefaults(
        ItemCallback2 func,
        Object item,
        Object parent,
        ItemContent callback,
        int mask,
        Object marker
    ) {
        if (marker == null) {
            if ((mask & 1) != 0) {
                item = null;
            }

            if ((mask & 2) != 0) {
                parent = null;
            }

            func.item(item, parent, callback);
        } else {
            throw new UnsupportedOperationException(
                "Super calls with default arguments not supported in this target, function: item"
            );
        }
    }
}
