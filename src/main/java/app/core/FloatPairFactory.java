package app.core;

import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.DensityKt;

public abstract class FloatPairFactory {
    /**
     * Builds a Density from the two values, in the order given.
     */
    public static final Density create(float density, float fontScale) {
        return DensityKt.Density(density, fontScale);
    }

    // Bit 2 of the mask marks the second value as omitted; it then defaults to 1.
    public static Density create$default(float density, float fontScale, int mask, Object obj) {
        if ((mask & 2) != 0) {
            fontScale = 1.0f;
        }
        // For example, mask 2 with (2.0, 0.5) gives a Density of (2.0, 1.0).
        return create(density, fontScale);
    }
}
