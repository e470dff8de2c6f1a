package app.core;

import androidx.compose.runtime.ActualAndroid_androidKt;

public abstract class ComposeBridge {
    /**
     * Static wrapper only; size is forwarded unchanged.
     */
    public static final IntStateHolder createPlatform(int size) {
        return ActualAndroid_androidKt.b(size);
    }
}
