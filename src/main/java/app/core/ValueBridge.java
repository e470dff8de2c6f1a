package app.core;

/**
 * Static forwarding layer with no logic of its own. Every method passes its arguments unchanged to
 * PlatformValues or ValueReader and returns the result. Any clamping, defaulting, trimming or
 * joining rule therefore lives in those classes. version and trimText go to PlatformValues, and
 * the other six go to ValueReader.
 */
public abstract class ValueBridge {

    public static final int version() {
        return PlatformValues.version();
    }

    public static final int clampInt(String value, int min, int max, int def) {
        return ValueReader.clampInt(value, min, max, def);
    }

    public static final long clampLong(
            String value,
            long min,
            long max,
            long def) {
        return ValueReader.clampLong(value, min, max, def);
    }

    public static final String trimText(String value) {
        return PlatformValues.trimText(value);
    }

    public static final String joinText(String left, String right) {
        return ValueReader.joinText(left, right);
    }

    public static final boolean readFlag(String value, boolean def) {
        return ValueReader.readFlag(value, def);
    }

    /**
     * bias and helper are handed through untouched, so their meaning is set by ValueReader.mixInt.
     */
    public static int mixInt(
            String value,
            int min,
            int max,
            int def,
            int bias,
            Object helper) {
        return ValueReader.mixInt(value, min, max, def, bias, helper);
    }

    public static long mixLong(
            String value,
            long min,
            long max,
            long def,
            int bias,
            Object helper) {
        return ValueReader.mixLong(value, min, max, def, bias, helper);
    }
}
