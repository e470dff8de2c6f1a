package app.core;

import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.DensityKt;

public abstract class FloatPairFactory {
    /**
     * Builds a Density from the two values, in the order given.
     */
    public static final Density create(float f, float f2) {
        return DensityKt.Density(f, f2);
    }

    // Bit 2 of the mask marks the second value as omitted; it then defaults to 1.
    public static Density create$default(float f, float f2, int i, Object obj) {
        if ((i & 2) != 0) {
            f2 = 1.0f;
        }
        // For example, mask 2 with (2.0, 0.5) gives a Density of (2.0, 1.0).
        return create(f, f2);
    }
}
