/*
 * Static helper that creates a Compose snapshot-backed MutableIntState, using the given size
 * argument as its initial value.
 */
package app.core;

import androidx.compose.runtime.ActualAndroid_androidKt;
import androidx.compose.runtime.MutableIntState;

public abstract class ComposeBridge {
    public static final MutableIntState createPlatform(int size) {
        return ActualAndroid_androidKt.createSnapshotMutableIntState(size);
    }
}
