package app.core;

public abstract class PackedFloats {
    public static final long pack(float float1, float float2) {
        // First float in the high 32 bits, second in the low. The mask stops sign extension.
        // Example: pack(1f, 2f) gives 0x3F80000040000000.
        return PackedValue.create((((long) Float.floatToIntBits(float2)) & 0xffffffffL) | (((long) Float.floatToIntBits(float1)) << 32));
    }

    // bit 1 of the mask selects the first value as the default for the second
    public static long packDefault(float f, float f2, int i, Object obj) {
        if ((i & 2) != 0) {
            f2 = f;
        }
        return pack(f, f2);
    }
}
